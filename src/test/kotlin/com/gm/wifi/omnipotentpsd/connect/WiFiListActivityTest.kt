/*
 * Drives the Wi-Fi list screen end to end under Robolectric. It taps the home tab's more link and
 * starts the activity from the captured intent. Between pull-to-refresh calls it changes the
 * shadow scan results and permissions, then reads the row names back after idling the main looper.
 */
package com.gm.wifi.omnipotentpsd.connect

import android.view.View
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ext.locationPermissions
import com.gm.wifi.omnipotentpsd.ui.connect.WiFiListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WiFiListActivityTest : WifiTestBase() {

    @Test
    fun moreOpensTheWifiListWhichListsConnectedFirstRescansOnPullAndAsksForLocationOnceRevoked() {
        val (main, home) = homeTabOnHome()
        home.requireView().findViewById<View>(R.id.tv_more).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WiFiListActivity::class.java.name, intent.component!!.className)
        val root = Robolectric.buildActivity(WiFiListActivity::class.java, intent).setup().get().window.decorView
        idle(2000)
        // Home is the joined network, so it leads even though Cafe has the stronger signal (-40
        // against -70).
        assertEquals(listOf("Home", "Cafe"), rows(root))

        val refresh = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        nearby("Cafe" to -40, "Home" to -70, "Office" to -50)
        refresh.autoRefresh()
        idle(3000)
        // Home stays first even at -70, and Office, newly in range at -50, comes after Cafe at
        // -40.
        assertEquals(listOf("Home", "Cafe", "Office"), rows(root))

        shadowOf(app).denyPermissions(*locationPermissions)
        refresh.autoRefresh()
        idle(3000)
        // With the permissions revoked, the same refresh swaps the list for the location prompt
        // layout.
        assertTrue(visible(root, R.id.ll_wifi_no_loca))
        assertFalse(visible(root, R.id.rv_wifi_list))
    }
}
