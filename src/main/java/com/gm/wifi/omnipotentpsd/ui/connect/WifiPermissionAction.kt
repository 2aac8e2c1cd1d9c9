/*
 * Permission-flow callback that asks for location permissions with request code 3 and, once they
 * are granted, marks the fragment and loads the list.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

import app.base.common.core.util.PermissionFlow
import com.gm.wifi.omnipotentpsd.ext.locationPermissions
import com.gm.wifi.omnipotentpsd.ext.requestPermissions

class WifiPermissionAction(private val ds: NewWiFiFragmentDS) : PermissionFlow.Callback {
    override fun onAction() {
        // The list loads only through requestPermissions, never directly.
        ds.requireActivity().requestPermissions(locationPermissions, 3) {
            // The flag is set before loadWifiList runs, so it already holds during the load.
            ds.locationGranted = true
            ds.loadWifiList()
        }
    }
}
