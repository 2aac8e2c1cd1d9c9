/*
 * Runs the launch screen: it stores agreement links in preferences, then waits until the privacy
 * agreement is accepted, either earlier or through the dialog. After acceptance it plays a Lottie
 * animation and, four seconds later, opens the guide or the main screen and finishes. Refusing the
 * agreement closes the activity. The delayed navigation uses one handler and runnable, which
 * onDestroy removes so a destroyed splash never navigates.
 */
package com.gm.wifi.omnipotentpsd.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View

import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import com.gm.wifi.omnipotentpsd.ui.MainActivityMR
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.ui.guide.GuideActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import common.base.module.app.agreement.AgreementStore
import common.base.module.app.dialog.PrivacyDialog
import com.gm.wifi.omnipotentpsd.network.ApiClient
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.AppInfo

/**
 * 启动页
 */
class SplashActivity : MRBaseActivity() {

    /**
     * 主Handler（用于延迟跳转主界面）
     */
    private val handler = Handler()

    /**
     * 核心逻辑：跳转到引导页或主页面
     */
    private val navigateRunnable = Runnable {
        // 判断是否首次安装，决定跳转逻辑
        navigateToNext()
    }


    override fun getLayoutId() = R.layout.activity_splash


    override fun initView() {

    }

    /**
     * Loading starts before the acceptance check, and the network fetch is asynchronous, so its
     * results may be stored after the dialog or timer has started.
     */
    override fun initData(savedInstanceState: Bundle?) {
        loadAgreements()

        if (AgreementStore.isAccepted()) {
            showSplashTimer()
        } else {
            PrivacyDialog.show(this, object : PrivacyDialog.Listener {
                override fun onDisagree() { finish() }
                override fun onAgree() {
                    // Acceptance is saved before SDK initialisation and the timer, so later
                    // launches skip the dialog.
                    AgreementStore.setAccepted(true)
                    (MRAthoughtApplication.instance as MRAthoughtApplication).initSdk()
                    showSplashTimer()
                }
            })
        }

    }

    private fun loadAgreements() {
        val channel = AppInfo.getChannel(this)
        // For this one channel value, fixed links are written synchronously and no network request
        // is made.
        if (channel == "baidu") {
            SpUtils.put("privacy_agreement", "https://h5.vendor.example/protocol-config/wfwnmm/5c93e0fbabc243dd8defe956211cda97.html")
            SpUtils.put("user_agreement", "https://h5.vendor.example/protocol-config/wfwnmm/66cd637ecd4940cebf4406ceb5acb0c0.html")
            SpUtils.put("sdk_list_agreement", "https://h5.vendor.example/protocol-config/wfwnmm/422d7ea39afe448898c771c2d5652ef5.html")
            SpUtils.put("detailed_list_agreement", "https://h5.vendor.example/protocol-config/wfwnmm/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // Other channels fetch the list on the IO dispatcher; any exception is caught and ignored,
        // leaving the stored values unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = ApiClient(1).createService().getAgreementList()
                // Only a 200 code with non-null data is processed. Items map by protocolType, so
                // type 7 is stored under sdk_list_agreement, while null items and unlisted types
                // are skipped.
                if (result.code == 200 && result.data != null) {
                    result.data.forEach { item ->
                        if (item != null) {
                            when (item.protocolType) {
                                1 -> SpUtils.put("privacy_agreement", item.protocolUrl)
                                2 -> SpUtils.put("user_agreement", item.protocolUrl)
                                7 -> SpUtils.put("sdk_list_agreement", item.protocolUrl)
                                8 -> SpUtils.put("detailed_list_agreement", item.protocolUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {}
        }
    }


    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        // 移除主Handler的所有任务，防止内存泄漏
        mainHandler.removeCallbacksAndMessages(null)
        // Removing the pending runnable keeps navigateToNext from running after destruction.
        handler.removeCallbacks(navigateRunnable)
    }

    /**
     * 禁用返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the splash cannot be dismissed before
        // navigation.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 封装跳转逻辑，简化判断
     */
    private fun navigateToNext() {
        // A missing flag defaults to true, so a fresh install opens the guide; nothing in this
        // activity sets the flag.
        val intent = if (SpUtils.getBoolean("isFirstInstallApp", true)){
            Intent(this, GuideActivity::class.java)
        } else {
            Intent(this, MainActivityMR::class.java)
        }
        // 设置启动模式：清除栈顶，避免返回到启动页
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * 设置启动页展示
     */
    private fun showSplashTimer(){
        // Navigation fires 4000 ms after this call, whether or not the animation has finished.
        handler.postDelayed(navigateRunnable, 4000)
        findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.iv_ani).visibility = View.VISIBLE
        findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.iv_ani).playAnimation()
    }








}
