/*
 * Calls WifiScanner.checkAndScan directly and records each observer callback as a string, so the
 * tests can assert the exact sequence. The first test walks the gates: Wi-Fi off stops after
 * reporting it, and a missing location permission or location services being off each stop after
 * the Wi-Fi report. Only when all three pass is the scan list delivered. The second test feeds raw
 * shadow scan results and checks de-duplication, ordering and security labels. The third checks
 * the SSID that ConnectionInfoProvider reports.
 */
package com.gm.wifi.omnipotentpsd.connect

import android.location.LocationManager
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import quabenia.app.module.core.ui.wifi.scan.ConnectionInfoProvider
import quabenia.app.module.core.ui.wifi.scan.WifiScanner
import quabenia.app.module.core.ui.wifi.scan.WifiStateObserver

@RunWith(RobolectricTestRunner::class)
class WifiScanRulesTest : WifiTestBase() {
    /**
     * Last list passed to onScanList, kept so assertions can inspect the item fields beyond their
     * names.
     */
    private var scanned: List<DSWfInfo> = emptyList()

    /**
     * Each call starts a new list, so the result holds the callbacks of exactly one scan in the
     * order they fired.
     */
    private fun check() = mutableListOf<String>().also { seen ->
        WifiScanner.checkAndScan(app, object : WifiStateObserver {
            override fun onNeedOpenLocation() { seen += "location" }
            override fun onScanList(list: MutableList<DSWfInfo>?) { scanned = list!!.toList(); seen += "list ${list.map { it.ssid }}" }
            override fun setWifiEnabled(enabled: Boolean) { seen += "wifi $enabled" }
            override fun onNeedPermission() { seen += "permission" }
        })
    }

    private fun locationOn(on: Boolean) = shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)

    @Test
    fun scannerStopsAtWifiOffMissingPermissionOrLocationOffAndOtherwiseReportsTheList() {
        wifiManager.isWifiEnabled = false
        assertEquals(listOf("wifi false"), check())
        wifiManager.isWifiEnabled = true
        // The base setup turns Wi-Fi on but grants no location permission, so the permission gate
        // fires here.
        assertEquals(listOf("wifi true", "permission"), check())
        grantLocation()
        locationOn(false)
        assertEquals(listOf("wifi true", "location"), check())
        locationOn(true)
        nearby()
        assertEquals(listOf("wifi true", "list []"), check())
    }

    @Test
    fun scanListKeepsTheFirstOfEachNameDropsBlankNamesLabelsSecurityAndPutsTheConnectedFirst() {
        grantLocation()
        shadowOf(wifiManager).setScanResults(listOf(
            ShadowScanResult.newInstance("Cafe", "aa:00", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
            ShadowScanResult.newInstance("Lab", "bb:00", "[WEP][ESS]", -60, 5180),
            ShadowScanResult.newInstance("Cafe", "aa:01", "[ESS]", -30, 2437),
            ShadowScanResult.newInstance("", "cc:00", "[ESS]", -20, 2412),
            ShadowScanResult.newInstance("Park", "dd:00", "[ESS]", -80, 2462)))
        connectTo("Lab")
        // Cafe appears twice (aa:00 at -40, aa:01 at -30) and only the first survives, the blank
        // SSID is dropped, and the connected Lab moves ahead.
        assertEquals(listOf("wifi true", "list [Lab, Cafe, Park]"), check())
        assertEquals(listOf(true, false, false), scanned.map { it.connected })
        assertEquals(listOf("WEP", "WPA/WPA2", "开放WIFI"), scanned.map { it.security })
        assertEquals(listOf("需要密码的WIFI", "需要密码的WIFI", "无需密码的WIFI"), scanned.map { it.encryptionType })
        assertEquals(listOf(true, true, false), scanned.map { it.encrypted })
        assertEquals("aa:00", scanned[1].bssid)
    }

    @Test
    fun connectionStateNamesTheJoinedNetworkWithoutQuotesAndNothingWhenDisconnected() {
        assertFalse(ConnectionInfoProvider.getConnectionInfo().isConnected)
        assertNull(ConnectionInfoProvider.getConnectionInfo().ssid)
        connectTo("Home")
        assertEquals("Home", ConnectionInfoProvider.getConnectionInfo().ssid)
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance())
        // A WifiInfo with no SSID set reports the platform's placeholder text rather than null.
        assertEquals("unknown ssid", ConnectionInfoProvider.getConnectionInfo().ssid)
    }
}
