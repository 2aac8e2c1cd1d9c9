package com.gm.wifi.omnipotentpsd.utils

import android.app.Activity

/**
 * The app's open activities, in the order they were created.
 */
class ActivityStack private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /**
     * Removes the activity from the stack and finishes it if it is still running.
     */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun getActivity(cls: Class<*>): Activity? = activities.firstOrNull { it.javaClass == cls }

    /**
     * Finishes every open activity.
     */
    fun popAllActivity() {
        for (activity in activities.toList()) {
            finishActivity(activity)
        }
    }

    companion object {
        val instance: ActivityStack by lazy { ActivityStack() }
    }
}
