package quabenia.app.module.core.ui.wifi.scan

import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo

/**
 * What WifiScanner.checkAndScan reports back. Exactly one branch is taken per call, after
 * setWifiEnabled(true) when Wi-Fi is on.
 */
interface WifiStateObserver {
    /**
     * Location permission is granted but location services are off, so the scan would come back
     * empty.
     */
    fun onNeedOpenLocation()

    /**
     * The scan results; an empty list when the system holds none.
     */
    fun onScanList(list: MutableList<DSWfInfo>?)

    /**
     * Whether Wi-Fi is on. False ends the check.
     */
    fun setWifiEnabled(enabled: Boolean)

    /**
     * The location permission the scan needs is missing.
     */
    fun onNeedPermission()
}
