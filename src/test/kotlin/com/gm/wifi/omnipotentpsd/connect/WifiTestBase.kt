package com.gm.wifi.omnipotentpsd.connect

import android.Manifest
import android.app.Activity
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

/** The device's Wi-Fi, location and permission state that the Wi-Fi screens read. */
abstract class WifiTestBase {
    val app get() = RuntimeEnvironment.getApplication()
    val wifiManager get() = app.getSystemService(WifiManager::class.java)!!
    val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun freshWifiState() {
        // Kotlin objects outlive a test: WifiScanner keeps the first WifiManager and the last list,
        // the title holder the last title.
        WifiScanner.wifiManager = null
        WifiScanner.scanList.clear()
        WifiTitleHolder.getInstance().setTitle(null)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        wifiManager.isWifiEnabled = true
    }

    fun grantLocation() = shadowOf(app).grantPermissions(*location)

    /** Puts networks in the air: name to RSSI, WPA secured. */
    fun nearby(vararg networks: Pair<String, Int>) = shadowOf(wifiManager).setScanResults(networks.mapIndexed { i, (ssid, rssi) ->
        ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0$i", "[WPA2-PSK-CCMP][ESS]", rssi, 2412 + 5 * i)
    })

    /** The device joins ssid: WifiManager's connection info and the Wi-Fi NetworkInfo agree. */
    fun connectTo(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(wifiManager).setConnectionInfo(info)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun startHomeTab(): Pair<MainActivityMR, NewWiFiFragmentDS> {
        val activity = Robolectric.buildActivity(MainActivityMR::class.java).setup().get()
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("homeFragment") as NewWiFiFragmentDS
    }

    /** The network names the list shows, top to bottom. */
    fun rows(root: View): List<String> {
        val list = root.findViewById<RecyclerView>(R.id.rv_wifi_list)
        idle(50)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvWifiName).text.toString() }
    }

    fun visible(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /** Answers the system permission prompt that PermissionX's hidden fragment raised. */
    fun answerPermissionPrompt(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        val perms = request.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
        idle()
    }
}
