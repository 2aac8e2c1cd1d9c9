package com.gm.wifi.omnipotentpsd.connect

import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.ui.common.component.dialog.ActionDialog
import app.feature.ui.common.component.dialog.wifi.WifiPasswordDialog
import app.main.core.ui.dialog.PermissionTipDialog
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.connect.WfDetailActivityDS
import com.gm.wifi.omnipotentpsd.utils.WifiTitleHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTabWifiTest : WifiTestBase() {

    @Test
    fun homeTabListsNearbyNetworksConnectedFirstPublishesTheTitleAndRescansOnPull() {
        grantLocation()
        nearby("Cafe" to -40, "Home" to -70)
        connectTo("Home")
        val root = startHomeTab().second.requireView()
        idle(2000)
        assertEquals(listOf("Home", "Cafe"), rows(root))
        assertEquals("Home", WifiTitleHolder.getInstance().title.value)

        nearby("Cafe" to -40, "Home" to -70, "Office" to -50)
        root.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        idle(3000)
        assertEquals(listOf("Home", "Cafe", "Office"), rows(root))
        assertTrue(visible(root, R.id.ll_wifi_list))
    }

    @Test
    fun homeTabShowsTheOpenWifiPlaceholderWhenWifiIsOffAndTheLocationOneWithoutPermission() {
        grantLocation()
        wifiManager.isWifiEnabled = false
        var root = startHomeTab().second.requireView()
        assertTrue(visible(root, R.id.ll_wifi_no_open))
        assertFalse(visible(root, R.id.ll_wifi_list))

        shadowOf(app).denyPermissions(*location)
        wifiManager.isWifiEnabled = true
        nearby("Cafe" to -40)
        root = startHomeTab().second.requireView()
        idle(2000)
        assertTrue(visible(root, R.id.ll_wifi_no_loca))
        assertFalse(visible(root, R.id.ll_wifi_no_open))
        assertFalse(visible(root, R.id.ll_wifi_list))
    }

    @Test
    fun connectButtonSharesTheConnectedNetworkAndSendsOthersToTheWifiSettings() {
        grantLocation()
        nearby("Cafe" to -40, "Home" to -70)
        connectTo("Home")
        val (activity, home) = startHomeTab()
        idle(2000)
        val list = home.requireView().findViewById<RecyclerView>(R.id.rv_wifi_list)

        list.getChildAt(0).findViewById<View>(R.id.tvConnect).performClick()
        val dialog = ShadowDialog.getLatestDialog() as WifiPasswordDialog
        assertTrue(dialog.isShowing)
        assertEquals("Home", dialog.findViewById<TextView>(R.id.tv_wifi_name).text)
        assertEquals("分享", dialog.findViewById<TextView>(R.id.tv_sure).text)
        dialog.dismiss()

        list.getChildAt(1).findViewById<View>(R.id.tvConnect).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun tappingARowOpensTheDetailsOfThatNetwork() {
        grantLocation()
        nearby("Cafe" to -40, "Home" to -70)
        connectTo("Home")
        val (activity, home) = startHomeTab()
        idle(2000)
        home.requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).getChildAt(1).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(WfDetailActivityDS::class.java, intent).setup().get()
        fun shown(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals("Cafe", shown(R.id.tv_detail_ssid))
        assertEquals("未连接", shown(R.id.tv_detail_state))
        assertEquals("WPA/WPA2", shown(R.id.tv_detail_security))
        assertEquals("02:00:00:00:00:00", shown(R.id.tv_detail_bssid))
        assertEquals("2412 MHz", shown(R.id.tv_detail_frequency))
    }

    @Test
    fun locationPermissionIsAskedWithARationaleAndADenialLeadsToTheAppSettings() {
        nearby("Cafe" to -40, "Home" to -70)
        val (activity, home) = startHomeTab()
        idle(2000)
        val root = home.requireView()

        root.findViewById<View>(R.id.tv_wifi_loca).performClick()
        val rationale = ShadowDialog.getLatestDialog() as ActionDialog
        rationale.findViewById<View>(R.id.tv_sure).performClick()
        idle()
        answerPermissionPrompt(activity, grant = false)
        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertTrue(tip.isShowing)
        assertEquals("无法使用位置权限", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        tip.findViewById<View>(R.id.bt_cancle).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        root.findViewById<View>(R.id.tv_wifi_loca).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        idle()
        answerPermissionPrompt(activity, grant = true)
        idle(2000)
        assertEquals(listOf("Cafe", "Home"), rows(root))
        assertTrue(visible(root, R.id.ll_wifi_list))
        assertFalse(visible(root, R.id.ll_wifi_no_loca))
    }
}
