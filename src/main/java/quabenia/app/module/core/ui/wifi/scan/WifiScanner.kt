/*
 * Singleton that checks Wi-Fi, permission and location preconditions, then scans and reports the
 * networks to a WifiStateObserver. checkAndScan has to run first: it stores the observer and
 * creates the wifiManager that scanWifi and buildScanList dereference with !!. Raw scan results
 * are de-duplicated by SSID and turned into DSWfInfo entries carrying signal, security and
 * connection flags. The entries are sorted and kept in the shared scanList. The state is global,
 * so the observer from the latest checkAndScan call receives every callback.
 */
package quabenia.app.module.core.ui.wifi.scan

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat

import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo
import com.gm.wifi.omnipotentpsd.utils.LocationHelper

import java.util.Collections

object WifiScanner {
    /**
     * Created once, from the context of the first checkAndScan call, and reused afterwards.
     */
    var wifiManager: WifiManager? = null
    var observer: WifiStateObserver? = null
    /**
     * Cleared and refilled in place by buildScanList. The observer receives this same instance
     * after a non-empty scan.
     */
    val scanList = mutableListOf<DSWfInfo>()

    fun checkAndScan(context: Context, observer: WifiStateObserver) {
        this@WifiScanner.observer = observer
        if (wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }

        if (wifiManager!!.isWifiEnabled) {
            this.observer!!.setWifiEnabled(true)
            // Below API 23 there is no runtime permission check and the scan runs directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (hasPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // Location services are checked only while scanList is empty on API 26+. Once
                    // an earlier scan has filled the list, later calls scan without checking.
                    if (scanList.isEmpty() && Build.VERSION.SDK_INT >= 26) {
                        if (!LocationHelper.isLocationEnabled()) {
                            this@WifiScanner.observer!!.onNeedOpenLocation()
                        } else {
                             scanWifi()
                        }
                    } else {
                         scanWifi()
                    }
                } else {
                    (this@WifiScanner.observer!!).onNeedPermission()
                }
            } else {
                 scanWifi()
            }
        } else {
            observer.setWifiEnabled(false)
        }
    }

    fun scanWifi() {
        wifiManager!!.startScan()
        var sr: MutableList<ScanResult> = wifiManager!!.scanResults
        sr = filterDuplicateSsid(sr)
        Log.e("wifi list ", "refresh = $sr")
        // An empty result hands the observer a new empty list and leaves scanList holding the
        // previous scan's entries.
        if (sr.isEmpty()) {
            observer!!.onScanList(ArrayList())
        } else {
            buildScanList(sr)
            observer!!.onScanList(scanList)
        }
    }

    /**
     * Stops at the first permission not granted. Called with no arguments, it returns true.
     */
    fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (!hasPermission(permission)) {
                return false
            }
        }
        return true
    }

    fun buildScanList(sr: MutableList<ScanResult>) {
        val list: MutableList<DSWfInfo> = ArrayList<DSWfInfo>()
        val info = wifiManager!!.connectionInfo
        for (result in sr) {
            val dsWfInfo = DSWfInfo()
            dsWfInfo.setSsid(result.SSID)
            dsWfInfo.setDesc("无效字段")
            val capabilities = result.capabilities
            dsWfInfo.setCapabilities(capabilities)
            // calculateSignalLevel buckets the RSSI into 0..4 for level and 0..99 for signal.
            dsWfInfo.setLevel(WifiManager.calculateSignalLevel(result.level, 5))
            dsWfInfo.setSignal(WifiManager.calculateSignalLevel(result.level, 100))
            dsWfInfo.setFrequency(result.frequency)
            dsWfInfo.setScanResult(result)

            val s = StringBuilder()
            // WPA is matched before WEP. For example, "[WPA2-PSK-CCMP][ESS]" becomes "WPA/WPA2"
            // and encrypted, while "[ESS]" becomes the open label and not encrypted.
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                dsWfInfo.setEncryptionType("需要密码的WIFI")
                s.append("WPA/WPA2")
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                dsWfInfo.setEncryptionType("需要密码的WIFI")
                s.append("WEP")
            } else {
                dsWfInfo.setEncryptionType("无需密码的WIFI")
                s.append("开放WIFI")
            }
            // Encrypted is derived from the label: anything other than the open label counts as
            // encrypted.
            dsWfInfo.setEncrypted(s.toString() != "开放WIFI")
            dsWfInfo.setSecurityType(s.toString())
            list.add(dsWfInfo)

            // An entry is marked connected only if its SSID equals the current connection's SSID
            // after removeQuotes and the supplicant state is COMPLETED.
            if (info != null && result.SSID == WifiUtils.removeQuotes(info.ssid) && info.supplicantState == SupplicantState.COMPLETED) {
                dsWfInfo.setConnected(true)
            } else {
                dsWfInfo.setConnected(false)
            }
            dsWfInfo.setBssid(result.BSSID)
            // Sorting relies on DSWfInfo's own Comparable ordering.
            Collections.sort(list)
        }
        // The list is updated in place rather than reassigned, so holders of the scanList
        // reference see the new entries.
        scanList.clear()
        scanList.addAll(list)
    }

    /**
     * Keeps the first result for each non-empty SSID, in the original order. For example, [A, B, A
     * (other BSSID), ""] becomes [A, B]. Entries with an empty SSID are dropped.
     */
    fun filterDuplicateSsid(oldSr: MutableList<ScanResult>): MutableList<ScanResult> {
        val sr: MutableList<ScanResult> = ArrayList<ScanResult>()
        for (s in oldSr) {
            if (!TextUtils.isEmpty(s.SSID) && !containsSsid(
                    sr,
                    s.SSID
                )
            ) sr.add(s)
        }
        return sr
    }

    fun hasPermission(permission: String): Boolean {
        // Always true below API 23. Otherwise the check uses the application-wide context rather
        // than a caller's context.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(
            MRAthoughtApplication.context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Linear search, so de-duplication costs time quadratic in the number of results.
     */
    fun containsSsid(sr: List<ScanResult>, name: String): Boolean {
        for (s in sr) {
            if (!TextUtils.isEmpty(s.SSID) && (s.SSID == name)) return true
        }
        return false
    }
}
