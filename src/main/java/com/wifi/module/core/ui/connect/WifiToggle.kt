package com.wifi.module.core.ui.connect

import android.Manifest
import android.content.Context
import android.os.Build
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import com.gm.wifi.omnipotentpsd.ext.isPermissionGranted

/**
 * True when the device has a Wi-Fi service and the app holds CHANGE_WIFI_STATE, so the app may ask
 * to switch Wi-Fi itself; otherwise the user is sent to the system settings.
 */
fun canToggleWifi(): Boolean =
    MRAthoughtApplication.getAppContext().getSystemService(Context.WIFI_SERVICE) != null &&
            isPermissionGranted(Manifest.permission.CHANGE_WIFI_STATE)

/**
 * WifiManager.setWifiEnabled only works for ordinary apps below Android 10 (API 29).
 */
fun canSetWifiEnabled(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
