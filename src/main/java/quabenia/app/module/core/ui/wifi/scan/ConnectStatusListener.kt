package quabenia.app.module.core.ui.wifi.scan

/**
 * Callback that receives the tapped network's connection status as a string, "CONNECTED" or
 * "DISCONNECTED".
 */
interface ConnectStatusListener {
    fun onConnectStatus(status: String)
}
