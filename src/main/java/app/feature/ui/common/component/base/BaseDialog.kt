/*
 * Subclasses supply the layout, dim level and animators; onCreate must set the content before
 * setupViews so the views exist, and dismiss leaves the real close to dismissNow once the dismiss
 * animator ends.
 */
package app.feature.ui.common.component.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import com.gm.wifi.omnipotentpsd.R

/**
 * Dialog built from getLayoutId on a transparent, dimmed window. setupViews runs once the content
 * is set. A non-null show animator starts on every show; a non-null dismiss animator runs before
 * the dialog closes.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialogStyle) {

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    /**
     * Passed to setDimAmount, where 0 leaves the background undimmed and 1 makes it fully dark.
     */
    abstract fun getDimAmount(): Float

    abstract fun createShowAnimator(): AnimatorSet?

    abstract fun createDismissAnimator(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(getDimAmount())
        }
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // The factory is called on every onStart rather than cached.
        createShowAnimator()?.start()
    }

    override fun dismiss() {
        val animator = createDismissAnimator()
        if (animator == null) {
            super.dismiss()
            return
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // super.dismiss cannot be reached from the anonymous listener, so the close goes
                // through dismissNow.
                dismissNow()
            }
        })
        animator.start()
    }

    /**
     * Skips the overridden dismiss, so the close happens without starting the dismiss animator
     * again.
     */
    private fun dismissNow() {
        super.dismiss()
    }
}
