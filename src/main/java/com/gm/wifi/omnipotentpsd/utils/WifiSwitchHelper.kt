package com.gm.wifi.omnipotentpsd.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import quabenia.app.module.core.ui.wifi.scan.OnCompleteListener

/**
 * Waits for Wi-Fi to come on, then calls listener once. If Wi-Fi is already on, it calls back at
 * once. The receiver lives on the application context and is removed after the callback.
 */
class WifiSwitchHelper(context: Context, private val listener: OnCompleteListener) {
    private val appContext: Context = context.applicationContext

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                try {
                    appContext.unregisterReceiver(this)
                } catch (e: Exception) {
                }
                listener.onComplete()
            }
        }
    }

    init {
        val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiManager?.isWifiEnabled == true) {
            listener.onComplete()
        } else {
            appContext.registerReceiver(receiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
        }
    }
}
