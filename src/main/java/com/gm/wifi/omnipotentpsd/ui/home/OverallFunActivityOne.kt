/*
 * Shows a progress screen for one of three network functions and then opens FinishActivity with a
 * status code for that function. initData reads the function type from the intent, shows the
 * matching title, tip and Lottie view, and starts two four-second counters: the percentage text
 * and a BigDecimal animator that drives the progress bar. When the bar first reaches 100,
 * navigateOnComplete launches FinishActivity and finishes this screen. The shouldFinish and
 * isLaunching flags, shared by the update listener, navigateOnComplete and onBackPressed, keep
 * navigation to a single launch and block back presses while it is pending.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.view.NumberAnimTextView
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.ext.runCallback

import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.gm.wifi.omnipotentpsd.utils.ClickUtils

import org.jetbrains.anko.startActivity

import java.math.BigDecimal
import kotlin.random.Random

/**
 * Plays a progress animation for the selected network function, then opens [FinishActivity].
 */
class OverallFunActivityOne : MRBaseActivity() {

    /**
     * Defaults to 1 when the intent has no "fun_type" extra; any value outside 1 to 3 leaves the
     * title and tip unset and maps to status 1.
     */
    private var funType = 0
    private var disposable: Disposable? = null
    private var progressAnimator: ValueAnimator? = null
    var fromGuidePage: Boolean = false
        private set
    /**
     * A one-shot latch. The listener can see progress 100 on several frames, because every value
     * from 99.5 upward rounds to 100, so without it FinishActivity would open more than once.
     */
    private var shouldFinish = true
    /**
     * Stays true from the start of navigateOnComplete until just before finish; back presses in
     * that window are ignored.
     */
    private var isLaunching = false

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.activity_overall_fun_one
    }

    override fun initView() {
    }

    override fun initData(bundle: Bundle?) {
        // Both preference flags are written every time this screen opens, whatever the function
        // type.
        SpUtils.put("isFirst", true)
        SpUtils.put("isGuide", true)
        StatusBarHelper.fitTopView(this@OverallFunActivityOne, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setDarkText(this@OverallFunActivityOne, false)

        // 1防蹭网检测  2防破解  3网络诊断
        funType = intent.getIntExtra("fun_type", 1)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        if (this.funType == 1) {
            findViewById<TextView>(R.id.tv_title).text = "防蹭网检测"
            findViewById<LottieAnimationView>(R.id.lv_fcw).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip).text = "正在屏蔽蹭网设备…"
            MobclickAgent.onEvent(this, "sjjs_course")
        } else if (this.funType == 2) {
            findViewById<TextView>(R.id.tv_title).text = "防破解"
            findViewById<LottieAnimationView>(R.id.lv_fpj).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip).text = "网络安全加固中…"
            MobclickAgent.onEvent(this, "sjjw_course")
        } else if (this.funType == 3) {
            findViewById<TextView>(R.id.tv_title).text = "网络诊断"
            findViewById<LottieAnimationView>(R.id.lv_wlzd).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip).text = "网络诊断中…"
        }
        ClickUtils.setOnClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        Random.nextInt(9)
        // The text's duration matches the animator's 4000 ms, so the percentage and the bar reach
        // 100 together.
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setDuration(4000)
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setNumberString("0", "100")
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setPostfixString("%")

        startProgressAnimation()

        this@OverallFunActivityOne.prepareView(findViewById<FrameLayout>(R.id.fl_g_a))
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            this@OverallFunActivityOne.runCallback {
            }
        }
    }

    override fun onBackPressed() {
        // Cancelling the animator here stops the update listener from navigating after the user
        // has left through guideOnFirstInstall.
        if (!isLaunching) {
            progressAnimator?.cancel()
            disposable?.dispose()
            this@OverallFunActivityOne.guideOnFirstInstall()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further updates, so a page destroyed mid-animation opens no next page.
        progressAnimator?.cancel()
    }

    override fun onPause() {
        super.onPause()
    }

    fun startProgressAnimation() {
        progressAnimator = ValueAnimator.ofObject(
            BigDecimalEvaluator(),
            BigDecimal(0),
            BigDecimal(100)
        )
        progressAnimator?.apply {
            duration = 4000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as BigDecimal
                // Rounds half up to a whole percent. For example, 42.5 becomes 43 and 99.6 becomes
                // 100, so navigation can begin before the animation's final frame.
                val progress = value.setScale(0, BigDecimal.ROUND_HALF_UP)
                findViewById<ProgressBar>(R.id.pb_progress).progress = progress.toInt()
                if (findViewById<ProgressBar>(R.id.pb_progress).progress >= 100 && shouldFinish) {
                    shouldFinish = false
                    navigateOnComplete()
                }
            }
            start()
        }
    }

    fun navigateOnComplete() {
        // Maps the function type to the status passed on: 1 gives 6, 2 gives 8, 3 gives 4, and
        // anything else keeps 1.
        var status = 1
        if (funType == 1) {
            status = 6
        } else if (funType == 2) {
            status = 8
        } else if (funType == 3) {
            status = 4
        }
        isLaunching = true
        // Posts the launch to the UI thread, where prepareFinish runs its block before the next
        // screen is started.
        runOnUiThread {
            this@OverallFunActivityOne.prepareFinish {
                startActivity<FinishActivity>(
                    "from_statu" to status,
                    "ifFromGuidePage" to fromGuidePage
                )
                // Cleared just before finish, so isLaunching is false again once the activity
                // finishes.
                isLaunching = false
                finish()
            }
        }
    }

    /**
     * Interpolates linearly as start plus (end minus start) times fraction. With 0 and 100 at
     * fraction 0.25, the result is 0 + 100 × 0.25 = 25. A null end value fails at the !! cast.
     */
    class BigDecimalEvaluator : TypeEvaluator<Any> {

        /**
         * 定义区间最小值为起始值 区间最大值为结束值以及动画执行的百分比
         * 返回动画执行最新的值
         */
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?
            val result = end!!.subtract(start)
            // BigDecimal(Double) keeps the full binary expansion of the float fraction, so results
            // carry long decimal tails; the update listener rounds them before use.
            return result.multiply(BigDecimal(fraction.toDouble())).add(start)
        }

    }
}
