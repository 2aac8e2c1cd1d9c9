/*
 * Two top-level checks read the default network from the application-wide ConnectivityManager. On
 * API 23 and above they inspect the transport capabilities of the active network, and below that
 * they fall back to the NetworkInfo type. isWifiConnected accepts only Wi-Fi, while
 * isNetworkConnected also accepts cellular and, on the newer path, ethernet. A missing service, no
 * active network or no capabilities all give false.
 */
package app.feature.ui.common.component.dialog

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

fun isWifiConnected(): Boolean {
    // The cast allows null, so every later call is a safe call and a null manager ends in false.
    val connectivityManager = MRAthoughtApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager?.activeNetwork
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
        // Only a Wi-Fi transport counts; cellular and ethernet are reported as false
        return when {
            networkCapabilities == null -> false
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> false
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> false
            else -> false
        }
    } else {
        val activeNetwork = connectivityManager?.activeNetworkInfo
        return activeNetwork?.type?.let {
            it== ConnectivityManager.TYPE_WIFI
        } ?: false
    }
}

fun isNetworkConnected(): Boolean {
    val connectivityManager = MRAthoughtApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager?.activeNetwork
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
        // Each test compares with true, so null capabilities count as not connected instead of
        // throwing.
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
    } else {
        val activeNetwork = connectivityManager?.activeNetworkInfo
        // This older path accepts only Wi-Fi and mobile types. An ethernet-only connection is true
        // on the newer branch but false here.
        return activeNetwork?.type?.let {
            it== ConnectivityManager.TYPE_WIFI ||
                    it == ConnectivityManager.TYPE_MOBILE
        } ?: false

    }
}
