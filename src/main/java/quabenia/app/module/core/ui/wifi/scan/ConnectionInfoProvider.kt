/*
 * Builds a fresh ConnectionState snapshot from WifiUtils each time it is called. The state counts
 * as connected only when the network's detailed state is exactly CONNECTED, and only then is the
 * SSID filled in. On API 26+ it also flags when location must be turned on to read the real SSID.
 */
package quabenia.app.module.core.ui.wifi.scan

import android.net.NetworkInfo
import android.os.Build
import com.gm.wifi.omnipotentpsd.utils.LocationHelper

/**
 * WiFi 连接信息获取工具
 * 封装 WifiUtils，简化连接信息获取
 */
object ConnectionInfoProvider {

    /**
     * 获取当前 WiFi 连接信息
     */
    fun getConnectionInfo(): ConnectionState {
        val state = ConnectionState()
        val networkInfo = WifiUtils.getNetworkInfo()

        if (networkInfo != null && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED) {
            state.isConnected = true
            state.state = NetworkInfo.DetailedState.CONNECTED
            state.networkInfo = networkInfo

            val ssid = WifiUtils.getSsid()
            if (ssid != null) {
                // An SSID containing the unknown marker is stored as that fixed text; otherwise it
                // is stored after WifiUtils.removeQuotes.
                if (!ssid.contains("unknown ssid")) {
                    state.ssid = WifiUtils.removeQuotes(ssid)
                } else {
                    state.ssid = "unknown ssid"
                    // 检查是否需要开启定位
                    if (Build.VERSION.SDK_INT >= 26 && !LocationHelper.isLocationEnabled()) {
                        state.isNeedLocation = true
                    }
                }
            } else {
                // A null SSID from WifiUtils falls back to a fixed display label.
                state.ssid = "未知WiFi"
            }
            state.isWaiting = false
        } else {
            // In the disconnected branch ssid and isWaiting are not assigned and keep
            // ConnectionState's defaults.
            state.isConnected = false
            state.state = NetworkInfo.DetailedState.DISCONNECTED
            state.networkInfo = null
        }

        return state
    }
}
