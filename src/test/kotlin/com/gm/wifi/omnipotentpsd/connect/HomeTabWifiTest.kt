/*
 * Covers the home tab's Wi-Fi list and the full list screen using fake scan results. It checks the
 * ordering with the connected network first, pull-to-refresh rescans, the Wi-Fi-off and location
 * placeholders, and the location-settings prompt. It also covers the connect button, row details,
 * and cleanup when the fragment view is destroyed. Helpers such as nearby, rows, idle and
 * grantLocation come from WifiTestBase.
 */
package com.gm.wifi.omnipotentpsd.connect

import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.feature.ui.common.component.dialog.ActionDialog
import app.feature.ui.common.component.dialog.wifi.WifiPasswordDialog
import app.main.core.ui.dialog.PermissionTipDialog
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.connect.NewWiFiFragmentDS
import com.gm.wifi.omnipotentpsd.ui.connect.WfDetailActivityDS
import com.gm.wifi.omnipotentpsd.ui.connect.WiFiListActivity
import com.gm.wifi.omnipotentpsd.utils.WifiTitleHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quabenia.app.module.core.ui.wifi.scan.LocationSettingsDialog

@RunWith(RobolectricTestRunner::class)
class HomeTabWifiTest : WifiTestBase() {

    @Test
    fun homeTabListsNearbyNetworksConnectedFirstPublishesTheTitleRescansOnPullShowsWifiOffAndTurnsItOn() {
        // At the start, Home is connected and Cafe is only nearby.
        val root = homeTabOnHome().second.requireView()
        assertEquals(listOf("Home", "Cafe"), rows(root))
        // The connected SSID is also published for the title.
        assertEquals("Home", WifiTitleHolder.getInstance().title.value)

        val refresh = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Signal levels are in dBm; a higher value, such as -40, is stronger.
        nearby("Cafe" to -40, "Home" to -70, "Office" to -50)
        refresh.autoRefresh()
        idle(3000)
        // Home stays first because it is connected; the rest follow by signal, so Cafe at -40
        // comes before Office at -50.
        assertEquals(listOf("Home", "Cafe", "Office"), rows(root))

        // Switching Wi-Fi off and refreshing replaces the list with the Wi-Fi-off placeholder.
        wifiManager.isWifiEnabled = false
        refresh.autoRefresh()
        idle(3000)
        assertTrue(visible(root, R.id.ll_wifi_no_open))
        assertFalse(visible(root, R.id.ll_wifi_list))

        root.findViewById<View>(R.id.tv_wifi_open2).performClick()
        // The button turns Wi-Fi on directly; the list returns only once the state broadcast
        // arrives and its reload runs.
        assertTrue(wifiManager.isWifiEnabled)
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        idle(3000)
        assertEquals(listOf("Home", "Cafe", "Office"), rows(root))
        assertTrue(visible(root, R.id.ll_wifi_list))
        assertFalse(visible(root, R.id.ll_wifi_no_open))
    }

    @Test
    fun withLocationOffBothListsShowTheLocationPromptUntilTheirRefreshRuns() {
        grantLocation()
        // Permission is granted but location services are off, so each screen shows its own
        // prompt.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        startHomeTab()
        val homePrompt = ShadowDialog.getLatestDialog() as LocationSettingsDialog
        // The full list screen shows the same prompt on its own.
        Robolectric.buildActivity(WiFiListActivity::class.java).setup()
        val listPrompt = ShadowDialog.getLatestDialog() as LocationSettingsDialog
        assertEquals(listOf(true, true), listOf(homePrompt.isShowing, listPrompt.isShowing))
        // Both prompts close once their screens' refresh has run, within two seconds.
        idle(2000)
        assertEquals(listOf(false, false), listOf(homePrompt.isShowing, listPrompt.isShowing))
    }

    @Test
    fun aDestroyedHomeViewDropsTheTappedNetworksReceiverAndPendingRefreshAndARecreatedOneLoadsAgain() {
        val (activity, home) = homeTabOnHome()
        // Tapping connect on a network that is not connected registers a receiver for it, and a
        // pull-to-refresh is also left running.
        row(home.requireView(), 1).findViewById<View>(R.id.tvConnect).performClick()
        home.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        idle(1000)
        // Detaching destroys the fragment view while both of these are still pending.
        activity.supportFragmentManager.beginTransaction().detach(home).commitNow()
        idle(2000)
        // No WifiStateReceiver may remain registered with the application.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is NewWiFiFragmentDS.WifiStateReceiver })

        // Attaching builds a new view, which must load the list again.
        activity.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idle(2000)
        assertEquals(listOf("Home", "Cafe"), rows(home.requireView()))
        // There must be exactly five banner entries after the reload.
        assertEquals(5, home.bannerBeans.size)
    }

    @Test
    fun connectButtonSharesTheConnectedNetworkAndSendsOthersToTheWifiSettings() {
        val (activity, home) = homeTabOnHome()
        val root = home.requireView()

        // Row 0 is the connected network, so connect offers to share its password.
        row(root, 0).findViewById<View>(R.id.tvConnect).performClick()
        val dialog = ShadowDialog.getLatestDialog() as WifiPasswordDialog
        assertTrue(dialog.isShowing)
        assertEquals("分享", dialog.findViewById<TextView>(R.id.tv_sure).text)
        dialog.dismiss()

        // For a network that is not connected, connect opens the system Wi-Fi settings for a
        // result.
        row(root, 1).findViewById<View>(R.id.tvConnect).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun tappingARowOpensTheDetailsOfThatNetwork() {
        val (activity, home) = homeTabOnHome()
        // A tap on the row itself, not on its connect button, opens the detail screen.
        row(home.requireView(), 1).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(WfDetailActivityDS::class.java, intent).setup().get()
        fun shown(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals("Cafe", shown(R.id.tv_detail_ssid))
        assertEquals("未连接", shown(R.id.tv_detail_state))
        // The detail screen shows the network's security type and BSSID from the scan data.
        assertEquals("WPA/WPA2", shown(R.id.tv_detail_security))
        assertEquals("02:00:00:00:00:00", shown(R.id.tv_detail_bssid))
    }

    @Test
    fun withoutPermissionTheLocationPlaceholderAsksWithARationaleDenialOffersSettingsAndGrantLoadsTheList() {
        // Without the location permission, the list is not loaded and the location placeholder
        // shows.
        nearby("Cafe" to -40, "Home" to -70)
        val (activity, home) = startHomeTab()
        idle(2000)
        val root = home.requireView()
        assertTrue(visible(root, R.id.ll_wifi_no_loca))
        assertFalse(visible(root, R.id.ll_wifi_list))

        // Each round taps the placeholder, accepts the rationale dialog, and answers the system
        // permission request.
        fun askAndAnswer(grant: Boolean) {
            root.findViewById<View>(R.id.tv_wifi_loca).performClick()
            (ShadowDialog.getLatestDialog() as ActionDialog).findViewById<View>(R.id.tv_sure).performClick()
            idle()
            answerPermissionPrompt(activity, grant)
        }
        askAndAnswer(grant = false)
        // After a denial, a tip dialog offers the app's system settings.
        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertTrue(tip.isShowing)
        assertEquals("无法使用位置权限", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        // bt_cancle opens the app details settings page for this package.
        tip.findViewById<View>(R.id.bt_cancle).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        askAndAnswer(grant = true)
        idle(2000)
        // Once permission is granted the list loads; with nothing connected, the stronger Cafe
        // comes before Home.
        assertEquals(listOf("Cafe", "Home"), rows(root))
        assertFalse(visible(root, R.id.ll_wifi_no_loca))
    }
}
