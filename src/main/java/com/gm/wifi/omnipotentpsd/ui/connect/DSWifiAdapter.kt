/*
 * Binds each DSWfInfo into an item_ds_wifi row, showing its name, a signal icon and a connect
 * button whose label and colours follow the connection state. Tapping the row asks for location
 * permissions and, once they are granted, opens the detail screen with the item and the shared
 * listener. Taps on the connect button go to the adapter's child-click listener instead.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

import androidx.fragment.app.FragmentActivity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo

import quabenia.app.module.core.ui.wifi.scan.ConnectStatusListener
import com.gm.wifi.omnipotentpsd.ext.locationPermissions
import com.gm.wifi.omnipotentpsd.ext.requestPermissions
import com.gm.wifi.omnipotentpsd.utils.AppInfo

class DSWifiAdapter(val activity: FragmentActivity,val connectListener: ConnectStatusListener) : BaseQuickAdapter<DSWfInfo, BaseViewHolder>(R.layout.item_ds_wifi) {

    init {
        // Registering tvConnect makes the library send its taps to the adapter's child-click
        // listener, so the button is handled apart from the row click set in convert.
        addChildClickViewIds(R.id.tvConnect)
    }

    override fun convert(holder: BaseViewHolder, item: DSWfInfo) {
        holder.setText(R.id.tvWifiName,item.ssid)
        // The listener is set again on every bind, so a recycled row always opens the item it
        // currently shows.
        holder.itemView.setOnClickListener {
            // The detail screen starts only inside the grant callback, so it never opens without
            // location permission; 3 is the request code.
            activity.requestPermissions(locationPermissions, 3){
                WfDetailActivityDS.start(activity,item,connectListener)
            }

        }
        // Connected rows always show the full-strength icon, whatever signalLevel holds.
        if (item.isConnected){
            holder.setTextColor(R.id.tvWifiName,context.getColor(R.color.color_141B4D))
            Glide.with(context).load(R.mipmap.wifi_5).into(holder.getView<ImageView>(R.id.imgTips))
            // With version name 1.0.0 the button shows a connected label, and with any other
            // version it offers sharing the network.
            if (AppInfo.versionName == "1.0.0") {
                holder.setText(R.id.tvConnect,"已连接")
            }else{
                holder.setText(R.id.tvConnect,"分享WiFi")
            }
            holder.setTextColor(R.id.tvConnect,context.getColor(R.color.color_141B4D))
            holder.setBackgroundResource(R.id.tvConnect,R.drawable.connected_bg)
        }else{
            holder.setText(R.id.tvConnect,"立即连接")
            holder.setBackgroundResource(R.id.tvConnect,R.drawable.connect_bg)
            holder.setTextColor(R.id.tvConnect,context.getColor(R.color.white_00))
            holder.setTextColor(R.id.tvWifiName,context.getColor(R.color.color_2240FB))
            // Only levels 1 to 4 load an icon. Any other value loads nothing, so a recycled row
            // keeps whatever image it showed before.
            when(item.signalLevel){
                1->{
                    Glide.with(context).load(R.mipmap.wifi_1).into(holder.getView<ImageView>(R.id.imgTips))
                }
                2->{
                    Glide.with(context).load(R.mipmap.wifi_2).into(holder.getView<ImageView>(R.id.imgTips))
                }
                3->{
                    Glide.with(context).load(R.mipmap.wifi_3).into(holder.getView<ImageView>(R.id.imgTips))
                }
                4->{
                    Glide.with(context).load(R.mipmap.wifi_4).into(holder.getView<ImageView>(R.id.imgTips))
                }
            }
        }
    }

}
