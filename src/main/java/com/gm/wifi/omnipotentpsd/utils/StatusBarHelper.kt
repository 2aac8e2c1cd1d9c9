package com.gm.wifi.omnipotentpsd.utils

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar handling for the full-screen pages.
 */
object StatusBarHelper {

    /**
     * Pads the top bar so that its content sits below the status bar.
     */
    fun fitTopView(activity: Activity, view: View) {
        ImmersionBar.setTitleBar(activity, view)
    }

    /**
     * Dark status bar icons when dark is true, light ones otherwise.
     */
    fun setDarkText(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
