/*
 * Checks dialogs and network helpers from shared UI modules under Robolectric. Each test builds
 * its dialog on a plain FragmentActivity host, clicks a button and checks three things: what the
 * dialog shows, whether it closed, and which listener or intent the click produced. The last test
 * sets the active network on the application's shadow ConnectivityManager and reads the two
 * connectivity helpers after each change.
 */
package com.gm.wifi.omnipotentpsd.mine

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.feature.ui.common.component.dialog.ActionDialog
import app.feature.ui.common.component.dialog.SharingDialog
import app.feature.ui.common.component.dialog.isNetworkConnected
import app.feature.ui.common.component.dialog.isWifiConnected
import app.main.core.ui.dialog.PermissionTipDialog
import com.gm.wifi.omnipotentpsd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import quabenia.app.module.core.ui.wifi.scan.LocationSettingsDialog
import quabenia.app.module.core.ui.wifi.share.ShareSuccessDialog

@RunWith(RobolectricTestRunner::class)
class CallerDialogsTest {

    /**
     * Built on first use. JUnit makes a new test instance for each method, so every test gets its
     * own host, and nextStartedActivity sees only the starts of that test.
     */
    private val host: FragmentActivity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    /**
     * The TextView lookup is unchecked, so an id missing from the dialog's views ends in a
     * NullPointerException rather than a failed assertion.
     */
    private fun text(dialog: android.app.Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun locationSettingsButtonOpensSystemLocationSettingsAndCloses() {
        val dialog = LocationSettingsDialog(host, R.style.ScanCodeDialog).apply { show() }
        dialog.findViewById<View>(R.id.tv_settings).performClick()
        // nextStartedActivity takes the oldest recorded start off the host. If nothing was started
        // it is null and this line throws, so it also checks that an intent was sent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).nextStartedActivity.action)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sharingDialogOfAnotherTypeKeepsSayingConnecting() {
        // The dialog is built from the host alone. The expected label is the one shown while
        // connecting.
        assertEquals("连接中", text(SharingDialog(host).apply { show() }, R.id.tv_mes))
    }

    @Test
    fun shareSuccessSureCallsListenerAndCloses() {
        var sure = 0
        val dialog = ShareSuccessDialog(host, 0)
        // The listener is set before show and before the click, so the click has a callback to
        // reach.
        dialog.listener = object : ShareSuccessDialog.OnSureListener {
            override fun onSure() { sure++ }
        }
        dialog.show()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The count must be exactly one, so a callback fired twice fails as surely as one never
        // fired.
        assertEquals(1, sure)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun permissionTipWordingPerType() {
        // The expected content is built from the resource, so it follows whatever app_name holds.
        val appName = host.getString(R.string.app_name)
        // Each type maps to a pair: its title, and the tail of the settings path. The content is
        // the shared path prefix with the app name, then that tail.
        val wording = mapOf(1 to ("无法使用相机" to "【相机】中启用照相机"),
            2 to ("无法使用存储权限" to "【存储】中启用照片存储权限"),
            3 to ("无法使用位置权限" to "【位置】中启用位置权限"))
        wording.forEach { (type, words) ->
            val dialog = PermissionTipDialog(host, type).apply { show() }
            assertEquals(words.first, text(dialog, R.id.permission_tip_wm_title))
            assertEquals("在【设置】>【应用程序】>【$appName】>【权限】>${words.second}",
                text(dialog, R.id.permission_tip_wm_content))
        }
    }

    @Test
    fun actionDialogCancelClosesWithoutCallingListener() {
        var sure = 0
        val cancelled = ActionDialog(host).apply {
            setListener(object : ActionDialog.OnSureListener {
                override fun onSure() { sure++ }
            })
            show()
        }
        cancelled.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(0, sure)
        assertFalse(cancelled.isShowing)
    }

    @Test
    fun networkUtilsAnswerFromTheActiveNetworksTransport() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Replaces the active NetworkInfo with a connected one of the given type. It then gives
        // the current active network capabilities holding only the given transport, so the helpers
        // see a single transport at a time.
        fun connect(type: Int, transport: Int) {
            shadowOf(cm).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true))
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(transport)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
        connect(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(true to true, isWifiConnected() to isNetworkConnected())
        connect(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(false to true, isWifiConnected() to isNetworkConnected())
        connect(ConnectivityManager.TYPE_ETHERNET, NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals(false to true, isWifiConnected() to isNetworkConnected())
        // Only the default-network flag changes here. The NetworkInfo from the ethernet step stays
        // set, yet both helpers are expected to answer false.
        shadowOf(cm).setDefaultNetworkActive(false)
        assertEquals(false to false, isWifiConnected() to isNetworkConnected())
    }
}
