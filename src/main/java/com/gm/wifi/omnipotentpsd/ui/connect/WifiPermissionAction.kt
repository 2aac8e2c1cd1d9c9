package com.gm.wifi.omnipotentpsd.ui.connect

import app.base.common.core.util.PermissionFlow
import app.base.common.core.permission.withPermission

class WifiPermissionAction(private val ds: NewWiFiFragmentDS) : PermissionFlow.Callback {
    override fun onAction() {
        // The list loads only through withPermission, never directly.
        withPermission(ds.requireActivity()) {
            ds.loadWifiList()
        }
    }
}
