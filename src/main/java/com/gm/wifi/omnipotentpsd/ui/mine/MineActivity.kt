/*
 * A settings screen binds a static layout to rows that log an analytics event and then open
 * agreement pages, start other activities, check for an app update, or confirm account removal or
 * agreement revocation. initData wires every row once. The update check runs as a main-thread
 * coroutine that reads a remote config entry, parses its JSON value with Gson and either shows an
 * UpdateDialog or an up-to-date toast. Both the removal and revocation flows end by posting the
 * same delayed exitRunnable, which resets stored user state and closes the activity stack.
 * SharedPreferences flags coordinate a one-time view preparation in onResume.
 */
package com.gm.wifi.omnipotentpsd.ui.mine

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.gm.wifi.omnipotentpsd.utils.ActivityStack
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.MRUpdateInfoBean
import com.gm.wifi.omnipotentpsd.bean.MRUpdateRequest
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import shared.tools.base.app.account.AccountManager
import shared.tools.base.app.dialog.AccountDialog
import app.main.core.ui.dialog.ConfirmDialog
import shared.tools.base.app.dialog.UpdateDialog
import shared.tools.base.app.helper.UserSettings
import com.gm.wifi.omnipotentpsd.ext.setOnClick
import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.network.ApiClient
import shared.tools.base.app.ui.web.AgreementPage
import com.gm.wifi.omnipotentpsd.utils.AppInfo
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import shared.tools.base.app.utils.VersionUtils
import com.gm.wifi.omnipotentpsd.utils.ToastUtils

class MineActivity : MRBaseActivity() {
    /**
     * Holds the coroutine of the most recent update check so onDestroy can cancel it.
     */
    private var updateJob: Job? = null
    /**
     * Dialogs are created on first use and reused; their confirm listeners are reattached on every
     * click.
     */
    private var deregisterDialog: AccountDialog? = null
    private var logoutDialog: AccountDialog? = null
    private var updateInfo: UpdateDialog? = null
    private var revokeDialog: ConfirmDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Owns the pending exitRunnable posts; exitApp clears this handler, not mainHandler.
     */
    private var delayHandler: Handler = Handler(Looper.getMainLooper())
    private val exitRunnable = Runnable {
        exitApp()
    }
    /**
     * Tears down the session: clears pending exits, unchecks the stored setting, marks the account
     * logged out, then pops the activity stack.
     */
    private fun exitApp() {
        // Clearing first stops a second queued exit from running again, e.g. when both revoke and
        // logout were confirmed within the same 3 s window.
        delayHandler.removeCallbacksAndMessages(null)
        UserSettings.get()
            .setChecked(false)
        AccountManager.setLoggedIn(false)
        ActivityStack.instance.popAllActivity()
    }

    /**
     * Second step of account removal, reached from the deregister dialog's confirm; confirming
     * here posts exitRunnable for 3000 ms and shows a toast announcing the exit.
     */
    fun showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = AccountDialog(this, 1)
        }
        // Set on every call, so the listener refers to this activity instance even when the dialog
        // is reused.
        logoutDialog!!.setConfirmListener(object : AccountDialog.ConfirmListener {
            override fun onConfirm()  {
                Toast.makeText(this@MineActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                delayHandler.postDelayed(exitRunnable, 3000)
            }
        })
        logoutDialog!!.show()
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_pro_main

    }


    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
    }


    /**
     * Runs once per creation: marks isFirst2 so the next onResume prepares the ad container,
     * initialises the SDKs, styles the status bar, and attaches a handler to each row.
     */
    override fun initData(bundle: Bundle?) {
        SpUtils.put("isFirst2",true)
        (MRAthoughtApplication.instance as MRAthoughtApplication).initSdk()
        StatusBarHelper.fitTopView(this,findViewById(R.id.rl_pro_top))
        StatusBarHelper.setDarkText(this,false)
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        tvVersion.text = "V ${AppInfo.versionName}"
        // The toggle starts from the persisted UserSettings value, so it matches what
        // CheckToggleListener last stored.
        findViewById<ImageButton>(R.id.iv_check).setSelected(
        UserSettings.get().isChecked
        )
        findViewById<ImageButton>(R.id.iv_check).setOnClick(CheckToggleListener())
        // The protect row is always hidden on this screen.
        findViewById<RelativeLayout>(R.id.rl_protect).setVisibility(View.GONE)
        ClickUtils.setOnClick(
            findViewById(R.id.iv_back),
            object : ClickUtils.OnClickListener {
                override fun onClick() {
                    finish()
                }
            })
        val rlUpdate1 = findViewById<RelativeLayout>(R.id.rl_update1)
        ClickUtils.setOnClick(rlUpdate1, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "jcgx")
                // Request fields select which remote config entry is returned; configKey picks the
                // version message.
                val updateRequest = MRUpdateRequest().apply {
                    appSource = "wfwnmm"
                    channelName = AppInfo.getChannel(this@MineActivity)
                    configKey = "version_message_info"
                }
                // Runs on the main dispatcher, so dialog and toast calls below happen on the UI
                // thread.
                updateJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val apiService = ApiClient(1).createService()
                        val response = apiService.updateConfig(updateRequest)
                        // Only a 200 code with a body continues; any other response falls through
                        // to the up-to-date toast.
                        if (response.code == 200 && response.data != null) {
                            val updateBean = response.data
                            val configValue = updateBean.configValue
                            if (!configValue.isNullOrEmpty()) {
                                val  gson = Gson()
                                val newUpdateInfo = gson.fromJson(updateBean.configValue, MRUpdateInfoBean::class.java)
                                // Status 1 means the entry is active; any other status shows the
                                // up-to-date toast.
                                if (updateBean.status == 1) {
                                    // Without a parsed version no message is shown
                                    if (newUpdateInfo!=null&&newUpdateInfo.versionId != null) {
                                        val currentVersion = AppInfo.versionName
                                        val targetVersion = newUpdateInfo.versionId!!
                                        // Example: when VersionUtils.isNewer(current, target)
                                        // returns true, the dialog is built from versionBody,
                                        // downloadUrl and mustUpdate and shown; otherwise the
                                        // up-to-date toast appears.
                                        if (VersionUtils.isNewer(currentVersion, targetVersion)) {
                                            val content = newUpdateInfo.versionBody!!
                                            val url = newUpdateInfo.downloadUrl!!
                                            val type = newUpdateInfo.mustUpdate!!
                                            updateInfo =
                                                    UpdateDialog(
                                                            this@MineActivity,
                                                            targetVersion,
                                                            content,
                                                            url,
                                                            type
                                                    )
                                            updateInfo!!.show()
                                            // Returns so the up-to-date toast below is not also
                                            // shown.
                                            return@launch
                                        }
                                        ToastUtils.show("您已是最新版本")
                                    }
                                    return@launch
                                }
                                ToastUtils.show("您已是最新版本")
                                return@launch
                            }
                            ToastUtils.show("您已是最新版本")
                            return@launch
                        }
                        ToastUtils.show("您已是最新版本")
                    }catch (e: Exception) {
                        ToastUtils.show("您已是最新版本")
                    }
                }
            }
        })

        val rlInvite1 = findViewById<RelativeLayout>(R.id.rl_invite1)
        ClickUtils.setOnClick(rlInvite1, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "yhxy")
                AgreementPage.open(this@MineActivity, "user_agreement", "用户协议")
            }
        })

        val rlGywm = findViewById<RelativeLayout>(R.id.rl_gywm)
        ClickUtils.setOnClick(rlGywm, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "gywm")
                startActivity(Intent(this@MineActivity, AboutUsActivityMR::class.java))
            }
        })

        val rlYjfk = findViewById<RelativeLayout>(R.id.rl_yjfk)
        ClickUtils.setOnClick(rlYjfk, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "yjfk")
                startActivity(Intent(this@MineActivity, FeedbackActivityMR::class.java))
            }
        })

        val rlYs = findViewById<RelativeLayout>(R.id.rl_ys)
        ClickUtils.setOnClick(rlYs, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "ysxy")
                AgreementPage.open(
                    this@MineActivity,
                    "privacy_agreement",
                    "隐私协议"
                )
            }
        })

        val rlAccountUnregist = findViewById<RelativeLayout>(R.id.rl_account_unregist)
        ClickUtils.setOnClick(rlAccountUnregist, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "zhzx")
                // First confirmation of account removal; its confirm opens the logout dialog, so
                // removal needs two confirmations before the exit is scheduled.
                if (deregisterDialog == null) {
                    deregisterDialog = AccountDialog(
                        this@MineActivity,
                        0
                    )
                }
                // Reassigned on each click, like the logout listener.
                deregisterDialog!!.setConfirmListener(object : AccountDialog.ConfirmListener {
                    override fun onConfirm() {
                        showLogoutDialog()
                    }
                })
                deregisterDialog!!.show()

            }
        })

        // sdk列表
        val rlSdk = findViewById<RelativeLayout>(R.id.rl_sdk)
        ClickUtils.setOnClick(rlSdk, object : ClickUtils.OnClickListener {
            override fun onClick() {
                AgreementPage.open(this@MineActivity, "sdk_list_agreement", "第三方SDK列表")
            }
        })
        val rlDetailed = findViewById<RelativeLayout>(R.id.rl_detailed)
        ClickUtils.setOnClick(rlDetailed, object : ClickUtils.OnClickListener {
            override fun onClick() {
                AgreementPage.open(this@MineActivity, "detailed_list_agreement", "收集个人信息明示清单")
            }
        })
        // 撤销协议
        val rlDeleteUser = findViewById<RelativeLayout>(R.id.rl_delete_user)
        ClickUtils.setOnClick(rlDeleteUser, object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MineActivity, "cxxy")
                // Revocation uses a single ConfirmDialog and schedules the same 3000 ms exit as
                // account removal.
                if (revokeDialog == null) {
                    revokeDialog = ConfirmDialog(this@MineActivity)
                }
                revokeDialog!!.setOnConfirmListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        Toast.makeText(
                            this@MineActivity,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        delayHandler.postDelayed(exitRunnable, 3000)
                    }
                })
                revokeDialog!!.show()
            }
        })




    }

    /**
     * Implements the function type that the setOnClick extension accepts.
     */
    inner class CheckToggleListener : (ImageButton) -> Unit {
        override fun invoke(button: ImageButton) {
            toggleCheck(button)
        }
        /**
         * Reads the current selection from iv_check, flips it on the view and persists it, so the
         * view and UserSettings stay equal.
         */
        private fun toggleCheck(button: ImageButton) {
            val newState = !findViewById<ImageButton>(R.id.iv_check).isSelected
            findViewById<ImageButton>(R.id.iv_check).setSelected(newState)
            UserSettings.get().setChecked(newState)
        }
    }

    /**
     * Cancels the update coroutine so it cannot show a dialog on a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Marks isFirst as true each time this screen is destroyed.
        SpUtils.put("isFirst",true)
        // Only mainHandler is cleared here; delayHandler keeps any exit posted before destruction.
        this.mainHandler.removeCallbacksAndMessages(null)
        updateJob?.cancel()

    }
    /**
     * prepareView runs only when isFirst2 is true, as set by initData; the flag is cleared first,
     * so later resumes skip it unless something sets it again.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        val isFirst2 = SpUtils.getBoolean("isFirst2")
        if(isFirst2) {
            SpUtils.put("isFirst2",false)
            prepareView(findViewById<FrameLayout>(R.id.fl_g_a))
        }

    }


}
