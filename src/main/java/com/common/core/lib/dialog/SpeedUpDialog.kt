package com.common.core.lib.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import quabenia.app.module.core.ui.wifi.scan.OnCompleteListener

/**
 * Shows the speed-up progress running from 0% to 100%, then closes itself and calls the
 * completion listener. It cannot be cancelled, so the listener always runs once the progress is
 * full. themeResId 0 uses the default dialog theme.
 */
class SpeedUpDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var onCompleteListener: OnCompleteListener? = null
    private var animator: ValueAnimator? = null

    fun setOnCompleteListener(listener: OnCompleteListener?) {
        onCompleteListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_speed_up)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()
        startProgress()
    }

    private fun startProgress() {
        val progressBar = findViewById<ProgressBar>(R.id.pb_speed_up)
        val percentText = findViewById<TextView>(R.id.tv_speed_up_percent)
        animator = ValueAnimator.ofInt(0, 100).apply {
            duration = DURATION
            addUpdateListener {
                val percent = it.animatedValue as Int
                progressBar.progress = percent
                percentText.text = "$percent%"
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                    onCompleteListener?.onComplete()
                }
            })
            start()
        }
    }

    /**
     * Closing the dialog any other way (e.g. with its activity) stops the progress without calling
     * the listener.
     */
    override fun onStop() {
        super.onStop()
        animator?.removeAllListeners()
        animator?.cancel()
    }

    companion object {
        /** How long the progress takes to fill, in milliseconds. */
        private const val DURATION = 3000L
    }
}
