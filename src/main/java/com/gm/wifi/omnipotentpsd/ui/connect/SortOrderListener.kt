/*
 * Passes each new sort order unchanged to the fragment's updateSortOrder.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

class SortOrderListener(private val ds: NewWiFiFragmentDS) : Function1<Int, Unit> {
    override fun invoke(newOrder: Int) {
        ds.updateSortOrder(newOrder)
    }
}
