/*
 * Reports the app's version name, the device's Android ID and model, and the manifest's channel
 * value, returning an empty string wherever the platform gives null.
 */
package com.gm.wifi.omnipotentpsd.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * What the app knows about itself and the device.
 */
object AppInfo {

    /**
     * Computed on first read and cached for the rest of the process, so the package lookup runs
     * only once.
     */
    val versionName: String by lazy {
        val context = MRAthoughtApplication.getAppContext()
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Queried from the settings provider on every read, unlike versionName.
     */
    val deviceId: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(
            MRAthoughtApplication.getAppContext().contentResolver, Settings.Secure.ANDROID_ID
        ) ?: ""

    val model: String
        get() = Build.MODEL

    /**
     * The distribution channel, from the manifest's UMENG_CHANNEL meta-data.
     */
    fun getChannel(context: Context): String {
        // GET_META_DATA is needed, or metaData comes back null and the result would always be
        // empty.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }
}
