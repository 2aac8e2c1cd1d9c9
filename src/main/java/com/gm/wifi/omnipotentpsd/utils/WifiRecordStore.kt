package com.gm.wifi.omnipotentpsd.utils

/**
 * Remembers, per SSID, the password last tried and whether the network rejected it. Kept in
 * SpUtils under "wifi_record_pwd_<ssid>" and "wifi_record_wrong_<ssid>".
 */
class WifiRecordStore private constructor() {

    /**
     * A null or empty SSID is not stored.
     */
    fun saveRecord(ssid: String?, password: String?, wrongPassword: Boolean) {
        if (ssid.isNullOrEmpty()) return
        SpUtils.put("wifi_record_pwd_$ssid", password)
        SpUtils.put("wifi_record_wrong_$ssid", wrongPassword)
    }

    companion object {
        private val store: WifiRecordStore by lazy { WifiRecordStore() }

        fun getInstance(): WifiRecordStore = store
    }
}
