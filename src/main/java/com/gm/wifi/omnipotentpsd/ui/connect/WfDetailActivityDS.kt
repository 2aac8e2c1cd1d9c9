package com.gm.wifi.omnipotentpsd.ui.connect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ext.setOnClick
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import quabenia.app.module.core.ui.wifi.scan.ConnectStatusListener

/**
 * Shows the fields of one scanned network: name, state, signal, security, frequency and BSSID.
 * The network comes in the Intent as a Serializable DSWfInfo.
 */
class WfDetailActivityDS : MRBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wf_detail

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTopView(this, findViewById<LinearLayout>(R.id.ll_detail_top))
        findViewById<TextView>(R.id.tv_detail_back).setOnClick {
            finish()
        }
    }

    override fun initView() {
        // Without a network in the Intent the rows keep the layout's "-".
        val info = intent.getSerializableExtra(EXTRA_INFO) as? DSWfInfo ?: return
        findViewById<TextView>(R.id.tv_detail_ssid).text = info.ssid
        findViewById<TextView>(R.id.tv_detail_state).text = if (info.connected) "已连接" else "未连接"
        findViewById<TextView>(R.id.tv_detail_signal).text = "${info.signal}%"
        findViewById<TextView>(R.id.tv_detail_security).text = info.security
        findViewById<TextView>(R.id.tv_detail_encryption).text = info.encryptionType
        findViewById<TextView>(R.id.tv_detail_frequency).text = "${info.frequency} MHz"
        findViewById<TextView>(R.id.tv_detail_bssid).text = info.bssid
        findViewById<TextView>(R.id.tv_detail_capabilities).text = info.capabilities
    }

    companion object {
        const val EXTRA_INFO = "wifi_info"

        /**
         * Opens the detail screen for info. The screen reports nothing back, so listener is not
         * called; the list keeps following connections through its own receiver.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(activity: Activity, info: DSWfInfo, listener: ConnectStatusListener?) {
            val intent = Intent(activity, WfDetailActivityDS::class.java)
            intent.putExtra(EXTRA_INFO, info)
            activity.startActivity(intent)
        }
    }
}
