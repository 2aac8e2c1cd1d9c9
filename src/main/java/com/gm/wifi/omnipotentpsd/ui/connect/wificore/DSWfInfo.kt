package com.gm.wifi.omnipotentpsd.ui.connect.wificore

import android.net.wifi.ScanResult
import java.io.Serializable

/**
 * One network from a Wi-Fi scan. WifiScanner fills it through the setX methods; screens read the
 * fields. Sorting puts the connected network first, then the stronger signals.
 *
 * The fields are plain JVM fields (no generated accessors), so the setX methods below do not clash
 * with property setters. It travels in an Intent as Serializable; the ScanResult is left out.
 */
class DSWfInfo : Comparable<DSWfInfo>, Serializable {
    @JvmField var ssid: String? = null
    @JvmField var bssid: String? = null
    @JvmField var desc: String? = null
    @JvmField var capabilities: String? = null

    /** Signal in 5 steps, 0 to 4. */
    @JvmField var signalLevel: Int = 0

    /** Signal in 100 steps, 0 to 99. */
    @JvmField var signal: Int = 0

    /** In MHz. */
    @JvmField var frequency: Int = 0

    @Transient
    @JvmField var scanResult: ScanResult? = null

    /** "需要密码的WIFI" or "无需密码的WIFI". */
    @JvmField var encryptionType: String? = null
    @JvmField var encrypted: Boolean = false

    /** "WPA/WPA2", "WEP" or "开放WIFI"; WifiConnector picks the configuration from it. */
    @JvmField var security: String? = null
    @JvmField var password: String? = null
    @JvmField var connected: Boolean = false

    /** The same flag as [connected]. */
    var isConnected: Boolean
        get() = connected
        @JvmName("markConnected") set(value) {
            connected = value
        }

    fun setSsid(ssid: String?) {
        this.ssid = ssid
    }

    fun setBssid(bssid: String?) {
        this.bssid = bssid
    }

    fun setDesc(desc: String?) {
        this.desc = desc
    }

    fun setCapabilities(capabilities: String?) {
        this.capabilities = capabilities
    }

    fun setLevel(level: Int) {
        signalLevel = level
    }

    fun setSignal(signal: Int) {
        this.signal = signal
    }

    fun setFrequency(frequency: Int) {
        this.frequency = frequency
    }

    fun setScanResult(scanResult: ScanResult?) {
        this.scanResult = scanResult
    }

    fun setEncryptionType(encryptionType: String?) {
        this.encryptionType = encryptionType
    }

    fun setEncrypted(encrypted: Boolean) {
        this.encrypted = encrypted
    }

    fun setSecurityType(securityType: String?) {
        security = securityType
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * Connected before not connected; within each, the stronger signal first.
     */
    override fun compareTo(other: DSWfInfo): Int {
        if (connected != other.connected) {
            return if (connected) -1 else 1
        }
        return other.signal.compareTo(signal)
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
