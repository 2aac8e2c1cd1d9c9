/*
 * Checks both modes of the password dialog. Opened from a row's connect button, it shares: the
 * sure button unlocks only at eight characters, a progress dialog closes within three seconds, and
 * a success dialog follows. Built directly with 1 as its third argument, it joins instead: it
 * writes the network into WifiManager's configured networks and keeps the plain password on the
 * list item.
 */
package com.gm.wifi.omnipotentpsd.connect

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.feature.ui.common.component.dialog.SharingDialog
import app.feature.ui.common.component.dialog.wifi.WifiPasswordDialog
import com.gm.wifi.omnipotentpsd.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import quabenia.app.module.core.ui.wifi.share.ShareSuccessDialog

@RunWith(RobolectricTestRunner::class)
class WifiPasswordDialogTest : WifiTestBase() {

    @Test
    fun passwordNeedsEightCharactersThenSharesOrConnectsThroughWifiManager() {
        val (activity, home) = homeTabOnHome()
        row(home.requireView(), 0).findViewById<View>(R.id.tvConnect).performClick()
        val share = ShadowDialog.getLatestDialog() as WifiPasswordDialog
        val sure = share.findViewById<TextView>(R.id.tv_sure)
        val password = share.findViewById<EditText>(R.id.et_pwd)
        assertFalse(sure.isEnabled)
        // Seven characters keep the button disabled; eight is the first length that enables it.
        password.setText("1234567")
        assertFalse(sure.isEnabled)
        password.setText("12345678")
        assertTrue(sure.isEnabled)
        sure.performClick()
        assertFalse(share.isShowing)
        val sharing = ShadowDialog.getLatestDialog() as SharingDialog
        assertEquals("分享中", sharing.findViewById<TextView>(R.id.tv_mes).text)
        idle(3000)
        assertFalse(sharing.isShowing)
        val success = ShadowDialog.getLatestDialog() as ShareSuccessDialog
        assertEquals("WiFi分享成功", success.findViewById<TextView>(R.id.tv_title).text)

        val cafe = home.wifiAdapter!!.data.single { it.ssid == "Cafe" }
        // With 1 as the third argument, the sure button does the join checked below instead of the
        // share flow.
        val connect = WifiPasswordDialog(activity, cafe, 1).apply { show() }
        connect.findViewById<EditText>(R.id.et_pwd).setText("cafe-pass")
        connect.findViewById<TextView>(R.id.tv_sure).apply { assertEquals("连接", text) }.performClick()
        @Suppress("DEPRECATION")
        val config = wifiManager.configuredNetworks.single { it.SSID == "\"Cafe\"" }
        assertEquals("\"cafe-pass\"", config.preSharedKey)
        assertEquals("cafe-pass", cafe.password)
    }
}
