package app.feature.network.wifi.connect.core.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * Joins a network through WifiManager: adds a configuration for it, enables it and reconnects.
 */
class WifiConnector private constructor() {

    /**
     * security is the scan's label ("WPA/WPA2", "WEP" or "开放WIFI"): WPA gets a pre-shared key,
     * WEP the first WEP key, anything else an open configuration. Returns false without an SSID or
     * Wi-Fi service, or when the system refuses the configuration.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun connect(ssid: String?, security: String?, password: String?): Boolean {
        if (ssid.isNullOrEmpty()) return false
        val wifiManager = MRAthoughtApplication.getAppContext()
            .getSystemService(Context.WIFI_SERVICE) as WifiManager? ?: return false

        val config = WifiConfiguration()
        config.SSID = "\"" + ssid + "\""
        when {
            security != null && security.contains("WPA") -> {
                config.preSharedKey = "\"" + password + "\""
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            }
            security != null && security.contains("WEP") -> {
                config.wepKeys[0] = "\"" + password + "\""
                config.wepTxKeyIndex = 0
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            }
            else -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
        }

        val networkId = wifiManager.addNetwork(config)
        if (networkId == -1) return false
        val enabled = wifiManager.enableNetwork(networkId, true)
        wifiManager.reconnect()
        return enabled
    }

    companion object {
        private val connector: WifiConnector by lazy { WifiConnector() }

        fun instance(): WifiConnector = connector
    }
}
