package com.gm.wifi.omnipotentpsd.utils

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The SSID of the connected network as the Wi-Fi lists last published it ("未知" when none).
 */
class WifiTitleHolder private constructor() {
    private val titleData = MutableLiveData<String?>()

    val title: LiveData<String?>
        get() = titleData

    /**
     * Set at once on the main thread, posted from any other thread.
     */
    fun setTitle(title: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            titleData.value = title
        } else {
            titleData.postValue(title)
        }
    }

    companion object {
        private val holder: WifiTitleHolder by lazy { WifiTitleHolder() }

        fun getInstance(): WifiTitleHolder = holder
    }
}
