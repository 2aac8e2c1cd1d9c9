package com.gm.wifi.omnipotentpsd.view

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A TextView that counts its number from a start value to an end value over [duration], with the
 * postfix appended. The number keeps as many decimal places as the longer of the two strings, so
 * "0" to "100" counts in whole numbers and "0.0" to "9.5" in tenths.
 */
class NumberAnimTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Length of the count in milliseconds; it applies to the next setNumberString call.
     */
    @set:JvmName("assignDuration")
    var duration: Long = 1000L

    private var postfixString = ""
    private var scale = 0
    private var currentNumber: BigDecimal? = null
    private var animator: ValueAnimator? = null

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    /**
     * Starts counting from [numberStart] to [numberEnd]; a count still running is cancelled first.
     */
    fun setNumberString(numberStart: String, numberEnd: String) {
        val start = BigDecimal(numberStart)
        val end = BigDecimal(numberEnd)
        scale = maxOf(start.scale(), end.scale(), 0)
        animator?.cancel()
        animator = ValueAnimator.ofObject(BigDecimalEvaluator(), start, end).apply {
            duration = this@NumberAnimTextView.duration
            // The same interpolator as the progress bars these counters sit next to, so both
            // reach the end together.
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { showNumber(it.animatedValue as BigDecimal) }
            start()
        }
    }

    /**
     * Text shown after the number, e.g. "%". It also applies to the number already shown.
     */
    fun setPostfixString(postfix: String?) {
        postfixString = postfix ?: ""
        currentNumber?.let { showNumber(it) }
    }

    private fun showNumber(number: BigDecimal) {
        currentNumber = number
        text = number.setScale(scale, RoundingMode.HALF_UP).toPlainString() + postfixString
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    /**
     * Returns start + (end - start) * fraction.
     */
    private class BigDecimalEvaluator : TypeEvaluator<BigDecimal> {
        override fun evaluate(fraction: Float, startValue: BigDecimal, endValue: BigDecimal): BigDecimal =
            endValue.subtract(startValue).multiply(BigDecimal(fraction.toDouble())).add(startValue)
    }
}
