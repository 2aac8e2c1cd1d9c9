package quabenia.app.module.core.ui.wifi.scan

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * Reads the current Wi-Fi connection through the application context.
 */
object WifiUtils {

    /**
     * The Wi-Fi network's info, or null when there is no connectivity service or no Wi-Fi network.
     */
    @Suppress("DEPRECATION")
    fun getNetworkInfo(): NetworkInfo? {
        val connectivityManager = MRAthoughtApplication.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    }

    /**
     * The SSID as the system reports it: wrapped in quotes, or "<unknown ssid>" when it is hidden
     * from the app. Null when there is no Wi-Fi service or connection info.
     */
    fun getSsid(): String? {
        val wifiManager = MRAthoughtApplication.getAppContext()
            .getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wifiManager?.connectionInfo?.ssid
    }

    /**
     * Strips one pair of surrounding quotes: "\"Home\"" becomes "Home". Other text is returned as
     * it is.
     */
    fun removeQuotes(ssid: String?): String? {
        if (ssid != null && ssid.length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length - 1)
        }
        return ssid
    }
}
