package com.gm.wifi.omnipotentpsd.utils

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * Location services state, which Wi-Fi scans need from API 26 on.
 */
object LocationHelper {

    /**
     * True when location services are on. Below API 28 that means the GPS or the network provider
     * is enabled.
     */
    fun isLocationEnabled(): Boolean {
        val locationManager = MRAthoughtApplication.getAppContext()
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }
}
