/*
 * Turns Wi-Fi on from the fragment, asking for location permission first if it is missing.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

import android.content.Context
import android.net.wifi.WifiManager

import com.gm.wifi.omnipotentpsd.ext.hasPermissions
import com.gm.wifi.omnipotentpsd.ext.locationPermissions

class WifiEnableAction(private val ds: NewWiFiFragmentDS) : Function0<Unit> {
    override fun invoke() {
        // The request does not wait for an answer, so preparation and enabling go ahead at once.
        // If there is no context, the manager is null and nothing is enabled.
        if (!hasPermissions(*locationPermissions)) {
            ds.requestLocationPermission()
        }
        NewWiFiFragmentDS.prepareWifi(ds)
        val wifiManager = ds.context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        wifiManager?.isWifiEnabled = true
    }
}
