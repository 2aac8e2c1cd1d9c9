package com.wifi.module.core.ui.connect

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * True when the device has a Wi-Fi service and the app holds CHANGE_WIFI_STATE, so the app may ask
 * to switch Wi-Fi itself; otherwise the user is sent to the system settings.
 */
fun canToggleWifi(): Boolean {
    val context = MRAthoughtApplication.getAppContext()
    return context.getSystemService(Context.WIFI_SERVICE) != null &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE) ==
            PackageManager.PERMISSION_GRANTED
}

/**
 * WifiManager.setWifiEnabled only works for ordinary apps below Android 10 (API 29).
 */
fun canSetWifiEnabled(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
