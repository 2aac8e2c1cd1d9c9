package com.gm.wifi.omnipotentpsd.connect

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ext.locationPermissions
import com.gm.wifi.omnipotentpsd.ui.MainActivityMR
import com.gm.wifi.omnipotentpsd.ui.connect.NewWiFiFragmentDS
import com.gm.wifi.omnipotentpsd.utils.WifiTitleHolder
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import quabenia.app.module.core.ui.wifi.scan.WifiScanner
import java.time.Duration

/** The device state the Wi-Fi screens read: Wi-Fi, location, permissions, scan results. */
abstract class WifiTestBase {
    val app get() = RuntimeEnvironment.getApplication()
    val wifiManager get() = app.getSystemService(WifiManager::class.java)!!

    @Before
    fun freshWifiState() {
        // Kotlin objects outlive a test: WifiScanner keeps the first WifiManager and the last list.
        WifiScanner.wifiManager = null
        WifiScanner.scanList.clear()
        WifiTitleHolder.getInstance().setTitle(null)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        wifiManager.isWifiEnabled = true
    }

    fun grantLocation() = shadowOf(app).grantPermissions(*locationPermissions)

    /** Networks in range, name to RSSI, WPA secured. */
    fun nearby(vararg networks: Pair<String, Int>) = shadowOf(wifiManager).setScanResults(networks.mapIndexed { i, (ssid, rssi) ->
        ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0$i", "[WPA2-PSK-CCMP][ESS]", rssi, 2412 + 5 * i)
    })

    /** The device joins ssid, as both WifiManager and ConnectivityManager report it. */
    fun connectTo(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(wifiManager).setConnectionInfo(info)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected())
    }

    fun connected(): NetworkInfo =
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun startHomeTab(): Pair<MainActivityMR, NewWiFiFragmentDS> {
        val activity = Robolectric.buildActivity(MainActivityMR::class.java).setup().get()
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("homeFragment") as NewWiFiFragmentDS
    }

    /** Location granted, "Cafe" (stronger) and "Home" in range, the device on "Home"; after the 2 s refresh. */
    fun homeTabOnHome(): Pair<MainActivityMR, NewWiFiFragmentDS> {
        grantLocation()
        nearby("Cafe" to -40, "Home" to -70)
        connectTo("Home")
        return startHomeTab().also { idle(2000) }
    }

    /** Row i once laid out (a data change unbinds the rows until the next layout pass). */
    fun row(root: View, i: Int): View {
        idle(50)
        return root.findViewById<RecyclerView>(R.id.rv_wifi_list).getChildAt(i)
    }

    fun rows(root: View): List<String> {
        val list = root.findViewById<RecyclerView>(R.id.rv_wifi_list).also { idle(50) }
        return List(list.childCount) { list.getChildAt(it).findViewById<TextView>(R.id.tvWifiName).text.toString() }
    }

    fun visible(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /** Answers the system permission screen PermissionX started, the way the system returns it. */
    fun answerPermissionPrompt(activity: Activity, grant: Boolean) {
        val prompt = shadowOf(activity).nextStartedActivityForResult.intent
        val perms = shadowOf(activity).lastRequestedPermission.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(perms.size) { result }))
        idle()
    }
}
