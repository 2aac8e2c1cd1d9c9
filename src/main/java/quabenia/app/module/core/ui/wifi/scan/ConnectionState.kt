package quabenia.app.module.core.ui.wifi.scan

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * The Wi-Fi connection as ConnectionInfoProvider found it. ssid is set only while connected, with
 * the quotes removed.
 */
class ConnectionState {
    var isConnected: Boolean = false
    var state: NetworkInfo.DetailedState? = null
    var networkInfo: NetworkInfo? = null
    var ssid: String? = null

    /**
     * True when the SSID is hidden because location services are off (API 26+).
     */
    var isNeedLocation: Boolean = false
    var isWaiting: Boolean = false

    /**
     * Read from WifiManager each time, not stored with the rest of the state.
     */
    val isWifiEnabled: Boolean
        get() {
            val wifiManager = MRAthoughtApplication.getAppContext()
                .getSystemService(Context.WIFI_SERVICE) as WifiManager?
            return wifiManager?.isWifiEnabled == true
        }
}
