/*
 * Handles a tap on a list entry by its position. It connects through the fragment and refreshes
 * the list. It then offers the password dialog for a connected network, or sends the user to the
 * system Wi-Fi settings.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

import android.content.Intent
import android.provider.Settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo

import com.gm.wifi.omnipotentpsd.utils.AppInfo
import app.feature.ui.common.component.dialog.wifi.WifiPasswordDialog

class ItemClickAction(private val adapter: BaseQuickAdapter<*, *>,
                                 private val position: Int,
                                 private val ds: NewWiFiFragmentDS) : Function0<Unit> {
    override fun invoke() {
        // The code assumes position is valid for the adapter's current data and that each entry is
        // a DSWfInfo; otherwise this line throws.
        val info = adapter.data[position] as DSWfInfo
        ds.connectWifi(info)
        NewWiFiFragmentDS.refreshAdapter(ds)
        // isConnected is read only after connectWifi and the refresh have run.
        if (info.isConnected) {
            when (AppInfo.versionName) {
                "1.0.0" -> {
                }
                else -> {
                    WifiPasswordDialog(ds.requireActivity(), info).show()
                }
            }
        } else {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            ds.startActivityForResult(intent, 1000)
        }
    }
}
