/*
 * Opens the home tab and the full Wi-Fi list from its more button, taps connect on the second
 * network in both, then sends the system broadcasts for an authentication error and for a
 * connection. Each broadcast must produce one toast per screen, and the wrong password must be
 * remembered for that SSID. After connecting, both lists must put that network first.
 */
package com.gm.wifi.omnipotentpsd.connect

import android.content.Intent
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.connect.WiFiListActivity
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConnectionBroadcastTest : WifiTestBase() {

    @Test
    fun bothListsReportAWrongPasswordThenTheConnectionOfTheTappedNetworkAndMoveItFirst() {
        val (main, home) = homeTabOnHome()
        val homeRoot = home.requireView()
        homeRoot.findViewById<View>(R.id.tv_more).performClick()
        // The list is built from the intent that the more button started.
        val list = Robolectric.buildActivity(WiFiListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle(2000)
        val listRoot = list.window.decorView

        // Row 1 is Cafe; the connected Home network is row 0.
        row(homeRoot, 1).findViewById<View>(R.id.tvConnect).performClick()
        row(listRoot, 1).findViewById<View>(R.id.tvConnect).performClick()
        val settings = shadowOf(list).nextStartedActivityForResult
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.action)
        // The list opens the system Wi-Fi settings with request code 1000.
        assertEquals(1000, settings.requestCode)

        val toasts = ShadowToast.shownToastCount()
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle()
        // Two toasts arrive, one from each screen that has a tapped network.
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        // The stored flag's key ends with the SSID.
        assertTrue(SpUtils.getBoolean("wifi_record_wrong_Cafe"))

        connectTo("Cafe")
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected()))
        idle()
        assertEquals(toasts + 4, ShadowToast.shownToastCount())
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        // Gives both lists time to reload before their order is read.
        idle(2000)
        assertEquals(listOf("Cafe", "Home"), rows(homeRoot))
        assertEquals(listOf("Cafe", "Home"), rows(listRoot))
    }
}
