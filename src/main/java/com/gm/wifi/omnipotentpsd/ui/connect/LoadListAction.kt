/*
 * Wraps the fragment's loadWifiList as a no-argument callback that reloads the list.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

class LoadListAction(private val ds: NewWiFiFragmentDS) : Function0<Unit> {
    override fun invoke() {
        ds.loadWifiList()
    }
}
