/*
 * Shows a four-second progress screen that fills a progress bar from 0 to 100 and then opens
 * WljsSecondActivity, forwarding the ifFromGuidePage flag it received. initData sets up the views
 * and starts a ValueAnimator whose BigDecimal values come from DecimalEvaluator. Each update
 * rounds the value into the bar, and the first update that reaches 100 clears navigationPending
 * and hands off to navigateToSecond. While prepareFinish is running, the navigating flag makes
 * back presses do nothing; otherwise back cancels the animator and calls guideOnFirstInstall.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.runCallback
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_wljs_first.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import java.math.BigDecimal
import kotlin.random.Random

class WljsFirstActivity : MRBaseActivity() {
    private var progressAnimator: ValueAnimator? = null
    private var disposable: Disposable? = null
    private var navigating = false
    var fromGuidePage = false
        private set
    private var navigationPending = true

    override fun getLayoutId(): Int = R.layout.activity_wljs_first
    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        StatusBarHelper.fitTopView(this, rl_waste)
        StatusBarHelper.setDarkText(this, false)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        // The back icon is hidden while isFirstInstallApp is true, which is also the default when
        // the key has never been written.
        if (SpUtils.getBoolean("isFirstInstallApp", true)) {
            im_back.visibility = View.GONE
        } else {
            im_back.visibility = View.VISIBLE
        }
        ClickUtils.setOnClick(rl_waste, object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })

        Random.nextInt(9)
        // The text counter uses the same 4000 as the animator duration below, so the text and the
        // bar move in step.
        tv_speedup.setDuration(4000)
        tv_speedup.setNumberString("0", "100")
        tv_speedup.setPostfixString("%")

        startProgressAnimation()
        prepareView(fl_g_a)
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            runCallback { }
        }

    }


    override fun onBackPressed() {
        if (navigating) {
            return
        }
        // Cancelling before guideOnFirstInstall keeps the animator from reaching 100 and starting
        // navigation after the user has left.
        progressAnimator?.cancel()
        disposable?.dispose()
        guideOnFirstInstall()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further updates, so a page destroyed mid-animation opens no next page.
        progressAnimator?.cancel()
    }

    override fun onPause() {
        super.onPause()
    }

    // Interpolates linearly between two BigDecimal values
    class DecimalEvaluator : TypeEvaluator<Any> {
        /**
         * Computes start + (end - start) * fraction, so 0 and 100 at fraction 0.375 give 37.5.
         * Both values must be non-null BigDecimals. The Float becomes an exact binary BigDecimal,
         * so results carry long fractions, and onProgressUpdate rounds them.
         */
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?
            val result = end!!.subtract(start)
            return result.multiply(BigDecimal(fraction.toDouble())).add(start)
        }
    }

    fun startProgressAnimation() {
        progressAnimator = ValueAnimator.ofObject(DecimalEvaluator(), BigDecimal(0), BigDecimal(100))
        progressAnimator?.duration = 4000
        progressAnimator?.interpolator = AccelerateDecelerateInterpolator()
        progressAnimator?.addUpdateListener { valueAnimator ->
            onProgressUpdate(valueAnimator)
        }
        progressAnimator?.start()
    }

    private fun onProgressUpdate(valueAnimator: ValueAnimator) {
        // Rounding half up turns 99.5 into 100, so the hand-off can start slightly before the
        // animation ends.
        val progress = (valueAnimator.animatedValue as BigDecimal).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
        pb_progress.progress = progress

        // navigationPending goes false on the first qualifying update, so later updates at 100
        // cannot open the next page twice.
        if (pb_progress.progress >= 100 && navigationPending) {
            navigationPending = false
            onProgressDone()
        }
    }

    fun onProgressDone() {
        // runOnUiThread runs the block immediately when already on the main thread and posts it
        // otherwise.
        runOnUiThread {
            navigateToSecond()
        }
    }

    private fun navigateToSecond() {
        // This is set before prepareFinish so back presses are ignored until the callback runs.
        // The callback clears it just before finish().
        navigating = true
        prepareFinish {
            startActivity<WljsSecondActivity>("ifFromGuidePage" to fromGuidePage)
            navigating = false
            finish()
        }
    }
}
