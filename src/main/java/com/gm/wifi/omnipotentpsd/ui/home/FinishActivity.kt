/*
 * Shows the result screen after one of nine network tasks ends, then offers a guide to a follow-up
 * task and opens it. initData reads the intent extras, fills the title and two result lines for
 * from_statu, stores a per-task time in SpUtils and posts a BannerUpdate. initView hands pickGuide
 * a callback that reaches showMode, which stores the model in mode, draws the guide card and,
 * through runCallback, starts a six-second countdown on the commit button. The countdown ending or
 * a tap on that button runs openTargetPage, which opens the activity for mode and finishes; back
 * and onDestroy cancel the timer.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View

import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.BannerUpdate
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.internals.AnkoInternals
import com.gm.wifi.omnipotentpsd.ext.pickGuide
import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.ext.randomInRange
import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.runCallback
import com.gm.wifi.omnipotentpsd.ext.setOnClick
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper

import java.util.Date

import kotlinx.android.synthetic.main.activity_finish.*

import org.greenrobot.eventbus.EventBus

class FinishActivity : MRBaseActivity() {
    /**
     * Guide model last passed to showMode. 0 means no guide, and openTargetPage opens a page only
     * for 1 to 5. Other classes can read it but only this class can set it.
     */
    var mode = 0
        private set
    /**
     * Kept so onBackPressed and onDestroy can cancel the countdown before its onFinish opens a
     * page for an activity that is leaving.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set from the ifFromGuidePage extra. When true, tasks 6 to 9 send extra analytics events here
     * and in openTargetPage.
     */
    private var fromGuidePage = false
    /**
     * Task code from the from_statu extra, 1 to 9. It stays 1 until initData runs, so initView
     * sees the extra's value only if the base class calls initData first.
     */
    private var fromStatus = 1

    /**
     * type is the guide model. Types 1 to 5 each get their own label with seconds appended, and
     * any other type leaves the button text unchanged.
     */
    private fun startCountdown(type: Int) {
        countDownTimer = object : CountDownTimer(6000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, so 5990 ms left shows as 5 and 1500 ms
                // shows as 1.
                val countdown = (millisUntilFinished / 1000).toInt()
                // Below one second the result is 0. Returning keeps the last label, so the button
                // never shows 0S.
                if (countdown == 0) return
                when (type) {
                    1 -> {
                        tv_commit.text = "马上处理(${countdown}S)"
                    }

                    2 -> {
                        tv_commit.text = "立即加速(${countdown}S)"
                    }

                    3 -> {
                        tv_commit.text = "一键测速(${countdown}S)"
                    }

                    4 -> {
                        tv_commit.text = "开始诊断(${countdown}S)"
                    }

                    5 -> {
                        tv_commit.text = "开启保护(${countdown}S)"
                    }
                }
            }

            // Runs only if the timer was not cancelled, so six seconds with no input behave like a
            // tap on the commit button.
            override fun onFinish() {
                openTargetPage()
            }
        }.start()
    }

    override fun getLayoutId() = R.layout.activity_finish

    override fun initView() {
        // Codes 1 to 5 are passed to pickGuide with true. Codes 6 to 9 use pickGuide's default
        // form. Either way the chosen model arrives in showMode.
        if (fromStatus in 1..5) {
            pickGuide(true, fromStatus) { model: Int -> showMode(model) }
        } else {
            pickGuide { model: Int -> showMode(model) }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTopView(this, rl_com_title)
        StatusBarHelper.setDarkText(this, false)
        // Both extras have defaults, so a bare intent shows the traffic-check result (code 1)
        // without guide-page analytics.
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        fromStatus = intent.getIntExtra("from_statu", 1)
        val number = intent.getStringExtra("number")
        // prepareView gets the container fl_g_a before any result text is set.
        prepareView(fl_g_a)

        when (fromStatus) {
            //"流量检测完成"
            1 -> {
                tv_common_title.text = "流量检测完成"
                // 30 * 60 * 1000 is 1,800,000 ms, or 30 minutes. If the stored time is 10 minutes
                // old, the gap of 600,000 is below the limit and the short text shows.
                if (Date().time - SpUtils.getLong("guide_lljc_time") < 30 * 60 * 1000) {
                    tv_text.text = "流量监控已开启"
                    tv_text1.text = "实时检测异常流量消耗"
                } else {
                    tv_text.text = Html.fromHtml("可节省<font color='#FFF385'><big>${randomInRange(100, 300)}MB</big></font>流量")
                    tv_text1.text = "实时检测异常流量消耗"
                    // The time is written only when the long text shows. The 30-minute window
                    // therefore counts from the last long result, not from the last visit.
                    SpUtils.put("guide_lljc_time", System.currentTimeMillis())
                }
            }
            //网络加速完成
            2 -> {
                tv_common_title.text = "网络加速完成"
                // number comes from the intent as a string and goes into the HTML unchanged. Only
                // codes 2 and 3 read it.
                tv_text.text = Html.fromHtml("网络速度已提升<font color='#FFF385'><big>${number}%</big></font>")
                tv_text1.text = Html.fromHtml("已完成<font color='#FFF385'><big>${randomInRange(2, 9)}项</big></font>网络加速")
                // Codes 2, 3, 4, 7 and 9 show the same text either way. For them this check only
                // decides whether to refresh the stored time.
                if (Date().time - SpUtils.getLong("guide_wljs_time") < 30 * 60 * 1000) {
                    // recorded within the last 30 minutes, keep the stored time
                } else {
                    SpUtils.put("guide_wljs_time", System.currentTimeMillis())
                }
            }
            //网络测速完成
            3 -> {
                tv_common_title.text = "网络测速完成"
                tv_text.text = Html.fromHtml("当前网速<font color='#FFF385'><big>${number}Mdps</big></font>")
                tv_text1.text = Html.fromHtml("测速完成,加速保护中")
                if (Date().time - SpUtils.getLong("guide_wlcs_time") < 30 * 60 * 1000) {
                    // recorded within the last 30 minutes, keep the stored time
                } else {
                    SpUtils.put("guide_wlcs_time", System.currentTimeMillis())
                }
            }
            //网络诊断完成
            4 -> {
                tv_common_title.text = "网络诊断完成"
                tv_text.text = "网络诊断完毕"
                tv_text1.text = "当前网络综合评估：一般"
                if (Date().time - SpUtils.getLong("guide_wlzd_time") < 30 * 60 * 1000) {
                    // recorded within the last 30 minutes, keep the stored time
                } else {
                    SpUtils.put("guide_wlzd_time", System.currentTimeMillis())
                }
            }
            //网络安全检测完成
            5 -> {
                tv_common_title.text = "网络安全检测完成"
                if (Date().time - SpUtils.getLong("guide_wlaqjc_time") < 30 * 60 * 1000) {
                    tv_text.text = "当前网络状态良好"
                    tv_text1.text = "安全检测通过"
                } else {
                    tv_text.text = "当前网络状态良好"
                    tv_text1.text = Html.fromHtml("已通过<font color='#FFF385'><big>${randomInRange(2, 9)}项</big></font>安全检测")
                    SpUtils.put("guide_wlaqjc_time", System.currentTimeMillis())
                }
            }
            //防蹭网检测完成
            6 -> {
                // Codes 6 to 9 send a result event only when opened from the guide page. The
                // matching click events are sent in openTargetPage.
                if (fromGuidePage) {
                    MobclickAgent.onEvent(this, "sjjs_result")
                }
                tv_common_title.text = "防蹭网检测完成"
                if (Date().time - SpUtils.getLong("guide_fcw_time") < 30 * 60 * 1000) {
                    tv_text.text = "防蹭网已开启"
                    tv_text1.text = "已屏蔽掉所有异常蹭网设备"
                } else {
                    tv_text.text = Html.fromHtml("已清理<font color='#FFF385'><big>${randomInRange(2, 15)}台</big></font>可疑设备")
                    tv_text1.text = "防蹭网已开启"
                    SpUtils.put("guide_fcw_time", System.currentTimeMillis())
                }
            }
            //信号增强完成
            7 -> {
                if (fromGuidePage) {
                    MobclickAgent.onEvent(this, "bdcs_result")
                }
                tv_common_title.text = "信号增强完成"
                tv_text.text = "信号增强已开启"
                tv_text1.text = "刷视频玩游戏更畅快"
                if (Date().time - SpUtils.getLong("guide_zqxh_time") < 30 * 60 * 1000) {
                    // recorded within the last 30 minutes, keep the stored time
                } else {
                    SpUtils.put("guide_zqxh_time", System.currentTimeMillis())
                }
            }
            //防破解完成
            8 -> {
                if (fromGuidePage) {
                    MobclickAgent.onEvent(this, "sjjw_result")
                }
                tv_common_title.text = "防破解完成"
                if (Date().time - SpUtils.getLong("guide_fpj_time") < 30 * 60 * 1000) {
                    tv_text.text = "当前网络状态安全"
                    tv_text1.text = "网络传输安全保护已开启"
                } else {
                    tv_text.text = Html.fromHtml("已清除<font color='#FFF385'><big>${randomInRange(2, 15)}项</big></font>网络安全隐患")
                    tv_text1.text = "网络传输安全保护已开启"
                    SpUtils.put("guide_fpj_time", System.currentTimeMillis())
                }
            }
            //WiFi保镖检测完成
            9 -> {
                if (fromGuidePage) {
                    MobclickAgent.onEvent(this, "dcjc_result")
                }
                tv_common_title.text = "WiFi保镖完成"
                tv_text.text = "WiFi保镖已开启"
                tv_text1.text = "持续保护WiFi信息安全"
                if (Date().time - SpUtils.getLong("guide_wifibb_time") < 30 * 60 * 1000) {
                    // recorded within the last 30 minutes, keep the stored time
                } else {
                    SpUtils.put("guide_wifibb_time", System.currentTimeMillis())
                }
            }
        }
        // Posted for every code, after the text is set.
        EventBus.getDefault().post(BannerUpdate(0))
        // The title-bar back button goes through the overridden onBackPressed, so it also cancels
        // the countdown.
        iv_com_back.setOnClick { onBackPressed() }
    }

    override fun onBackPressed() {
        // The timer is cancelled first, so its onFinish cannot open a page after the user has
        // chosen to leave.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
        // This calls guideOnFirstInstall instead of super.onBackPressed.
        guideOnFirstInstall()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also covers the exit through openTargetPage, since that calls finish while the
        // timer may still be running.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Called by the pickGuide callback. Models 1 to 5 set the guide texts and card background,
     * model 0 hides the card and the finger animation, and other values leave the views unchanged.
     * Each call sets a new click listener on the commit button.
     */
    @SuppressLint("ResourceType")
    fun showMode(model: Int) {
        mode = model
        when (model) {
            1 -> {
                tv_title.text = "流量检测"
                tv_subhead.text = "检测到流量"
                tv_tip.text = "消耗异常"
                ll_guide_info.background = resources.getDrawable(R.drawable.flow, null)
            }

            2 -> {
                tv_title.text = "网络加速"
                tv_subhead.text = "检测到网络"
                tv_tip.text = "加载过慢"
                ll_guide_info.background = resources.getDrawable(R.drawable.jsss, null)
            }

            3 -> {
                tv_title.text = "网络测速"
                tv_subhead.text = "请及时检测当前"
                tv_tip.text = "网络卡慢"
                ll_guide_info.background = resources.getDrawable(R.drawable.cs, null)
            }

            4 -> {
                tv_title.text = "网络诊断"
                tv_subhead.text = "全面诊断你的"
                tv_tip.text = "网络故障"
                ll_guide_info.background = resources.getDrawable(R.drawable.zd, null)
            }

            5 -> {
                tv_title.text = "网络安全检测"
                tv_subhead.text = "发现网络存在"
                tv_tip.text = "安全隐患"
                ll_guide_info.background = resources.getDrawable(R.drawable.wlcj, null)
            }

            // No guide is offered for model 0. The block below also skips the countdown for this
            // model.
            0 -> {
                ll_guide_info.visibility = View.GONE
                lav_finger.visibility = View.GONE
            }
        }
        // runCallback runs the block at once, so mode here is this call's model.
        runCallback {
            // Models outside 0 to 5 still reach startCountdown, but its labels do not change for
            // them.
            if (mode != 0) {
                when (mode) {
                    1 -> {
                        tv_commit.text = "马上处理"
                    }

                    2 -> {
                        tv_commit.text = "立即加速"
                    }

                    3 -> {
                        tv_commit.text = "一键测速"
                    }

                    4 -> {
                        tv_commit.text = "开始诊断"
                    }

                    5 -> {
                        tv_commit.text = "开启保护"
                    }

                    else -> {}
                }
                // The plain label set above stays until the first tick adds the seconds.
                startCountdown(model)
            }
        }
        // A tap and the timer's onFinish both run openTargetPage. After a tap, finish leads to
        // onDestroy, which cancels the timer so the page does not open twice.
        tv_commit.setOnClick {
            openTargetPage()
        }
    }

    fun openTargetPage() {
        // Click events are tracked only for codes 6 to 9 reached from the guide page. Codes 1 to 5
        // send no click event.
        if (fromGuidePage) {
            when (fromStatus) {
                6 -> {
                    MobclickAgent.onEvent(this, "sjjs_result_click")
                }

                7 -> {
                    MobclickAgent.onEvent(this, "bdcs_result_click")
                }

                9 -> {
                    MobclickAgent.onEvent(this, "dcjc_result_click")
                }

                8 -> {
                    MobclickAgent.onEvent(this, "sjjw_result_click")
                }
            }
        }
        // The target depends on mode, the guide model, not on fromStatus. Mode 4 opens
        // OverallFunActivityOne with fun_type 3.
        when (mode) {
            1 -> AnkoInternals.internalStartActivity(this, LljcActivity::class.java, arrayOf())
            2 -> AnkoInternals.internalStartActivity(this, WljsFirstActivity::class.java, arrayOf())
            3 -> AnkoInternals.internalStartActivity(this, WlcsActivity::class.java, arrayOf())
            4 -> AnkoInternals.internalStartActivity(
                this,
                OverallFunActivityOne::class.java,
                arrayOf(Pair("fun_type", 3))
            )

            5 -> AnkoInternals.internalStartActivity(this, WlaqjcActivity::class.java, arrayOf())
        }
        // finish runs for every mode. With mode 0 or an unknown value, the screen just closes
        // without opening another page.
        finish()
    }
}
