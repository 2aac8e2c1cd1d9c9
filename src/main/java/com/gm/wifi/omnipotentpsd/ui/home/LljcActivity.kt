/*
 * Runs a four-second progress screen and then opens FinishActivity. A ValueAnimator moves a
 * BigDecimal from 0 to 100 on an accelerate-decelerate curve, and every frame is rounded into the
 * progress bar while a text view counts 0 to 100% over the same time. The first frame that leaves
 * the bar at 100 or more clears navigatePending and calls openFinishPage. That call sets exiting
 * until its prepareFinish block starts the next page and finishes this one. A back press while
 * exiting is false cancels the animator and calls guideOnFirstInstall.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.view.NumberAnimTextView
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.ext.runCallback
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import org.jetbrains.anko.internals.AnkoInternals
import java.math.BigDecimal
import kotlin.random.Random

class LljcActivity : MRBaseActivity() {

    private var disposable: Disposable? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * True from openFinishPage until its prepareFinish block runs; during that window
     * onBackPressed does nothing.
     */
    private var exiting: Boolean = false
    /**
     * Taken from the launching intent and passed unchanged to FinishActivity under the same key.
     */
    var fromGuidePage : Boolean = false
        private set
    /**
     * Several frames can report 100, so this flag makes only the first of them open the finish
     * page.
     */
    private var navigatePending = true
    override fun getLayoutId(): Int {
      return R.layout.activity_procrss
    }

    override fun initView() {

    }
    override fun initData(savedInstanceState: Bundle?) {
        // This is written on every entry to the page, not only the first.
        SpUtils.put("isFirst",true)
        val topBar = findViewById<RelativeLayout>(R.id.rl_waste)
        StatusBarHelper.fitTopView(this, topBar)
        StatusBarHelper.setDarkText(this, false)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        ClickUtils.setOnClick(
            topBar,
            object : ClickUtils.OnClickListener {
                override fun onClick() {
                    // A tap on the top bar runs the same path as a system back press.
                    this@LljcActivity.onBackPressed()
                }
            })

        // The random value is not used
        Random.nextInt(9)
        val progressText = findViewById<NumberAnimTextView>(R.id.tv_speedup)
        // This matches the animator's 4000 ms, so the text and the bar both start at 0 and end at
        // 100 over the same span.
        progressText.setDuration(4000L)
        progressText.setNumberString("0", "100")
        progressText.setPostfixString("%")
        startProgressAnimation()
        val adContainer = findViewById<FrameLayout>(R.id.fl_g_a)
        prepareView(
            adContainer
        )
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000L)
            this@LljcActivity.runCallback {
            }
        }
    }

    fun runFinishOnUiThread() {
        runOnUiThread {
            openFinishPage(this)
        }
    }

    override fun onBackPressed() {
        // The animator is cancelled first so that no later frame can reach 100 and open the finish
        // page after the guide path has started.
        if (!exiting) {
            progressAnimator?.cancel()
            disposable?.dispose()
            guideOnFirstInstall()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further updates, so a page destroyed mid-animation opens no next page.
        progressAnimator?.cancel()
    }

    fun startProgressAnimation() {
        // BigDecimal has no built-in animator type, so the custom evaluator below does the
        // interpolation.
        progressAnimator = ValueAnimator.ofObject(BigDecimalEvaluator(), BigDecimal(0), BigDecimal(100))
        progressAnimator?.apply {
            duration = 4000L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                onProgressUpdate(this@LljcActivity,animation)
            }
            start()
        }
    }

    class BigDecimalEvaluator : TypeEvaluator<Any> {
        /**
         * The result is start plus (end minus start) times fraction; for example, fraction 0.25
         * from 0 to 100 gives 25. Both values must be non-null BigDecimals.
         */
        override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
            val start = startValue as BigDecimal?
            val end = endValue as BigDecimal?
            return end!!.subtract(start).multiply(BigDecimal(fraction.toDouble())).add(start)
        }
    }


    companion object {
        fun openFinishPage(context: LljcActivity) {
            context.exiting = true
            context.prepareFinish {
                AnkoInternals.internalStartActivity(context, FinishActivity::class.java,
                    listOf(
                        "from_statu" to 1,
                        "ifFromGuidePage" to context.fromGuidePage
                    ).toTypedArray()
                )
                context.exiting = false
                context.finish()
            }
        }
        private fun onProgressUpdate(context: LljcActivity,animation: ValueAnimator) {
            // The value is rounded half up, so 99.5 already becomes 100 and can trigger navigation
            // just before the animation ends.
            val progressValue = (animation.getAnimatedValue() as BigDecimal)
                .setScale(0, BigDecimal.ROUND_HALF_UP)
                .toInt()
            val progressBar = context.findViewById<ProgressBar>(R.id.pb_progress)
            progressBar.setProgress(progressValue)
            if (progressBar.progress >= 100 && context.navigatePending) {
                context.navigatePending = false
                // The update listener already runs on the main thread, so runOnUiThread runs the
                // block at once rather than posting it.
                context.runFinishOnUiThread()
            }
        }
    }

}
