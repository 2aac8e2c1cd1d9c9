/*
 * Shows an about screen with a title and the app version, and wires the back icon to close it. It
 * also stores two true flags under the same keys that FeedbackActivityMR writes.
 */
package com.gm.wifi.omnipotentpsd.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.utils.AppInfo
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper

/**
 * @Description: 关于我们
 */
class AboutUsActivityMR : MRBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        StatusBarHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version text is the letter V followed by AppInfo.versionName, so a version name of
        // 1.2.0 displays as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" +AppInfo.versionName
    }

    override fun initData(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst2", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

}
