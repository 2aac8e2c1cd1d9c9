package app.main.core.ui.base.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A centred dialog built from a layout: no title, transparent window so the layout's own
 * background shows, and a width that is a share of the screen width. Subclasses set their views
 * up in [onCreate].
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract val layoutId: Int

    /**
     * Played on the layout when the dialog shows; null for none.
     */
    abstract val enterAnimation: AnimatorSet?

    /**
     * Played on the layout before the dialog closes; null to close at once.
     */
    abstract val exitAnimation: AnimatorSet?

    /**
     * Width as a share of the screen width, e.g. 0.8; 0 wraps the content.
     */
    abstract val widthRatio: Float

    private var closing = false

    /**
     * Runs once the layout is set, to look up views and set listeners.
     */
    protected abstract fun onCreate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val ratio = widthRatio
            val params = window.attributes
            params.width = if (ratio == 0f) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                (context.resources.displayMetrics.widthPixels * ratio).toInt()
            }
            window.attributes = params
        }
        onCreate()
    }

    override fun show() {
        super.show()
        closing = false
        val animation = enterAnimation ?: return
        animation.setTarget(contentRoot())
        animation.start()
    }

    override fun dismiss() {
        val animation = exitAnimation
        if (animation == null || !isShowing) {
            super.dismiss()
            return
        }
        if (closing) {
            return
        }
        closing = true
        animation.setTarget(contentRoot())
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                closeNow()
            }
        })
        animation.start()
    }

    private fun closeNow() {
        super.dismiss()
    }

    private fun contentRoot(): View? = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
}
