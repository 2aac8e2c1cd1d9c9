/*
 * Shows a confirmation dialog whose body text is built with SpanUtils from fixed sentences
 * interleaved with the app name. It has two buttons: confirm notifies an optional ConfirmListener
 * and then closes, while cancel only closes. The caller should attach the listener, through
 * setOnConfirmListener or the property, before the user can tap confirm. Width ratio 0.8 and null
 * enter/exit animations are supplied to BaseDialog.
 */
package app.main.core.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R.id
import com.gm.wifi.omnipotentpsd.utils.SpanUtils
import com.gm.wifi.omnipotentpsd.R
import app.main.core.ui.base.popup.BaseDialog
import com.gm.wifi.omnipotentpsd.ext.prepareView

class ConfirmDialog(val activity: Activity) : BaseDialog(activity) {
    override val enterAnimation: AnimatorSet?
        get() = null
    override val exitAnimation: AnimatorSet?
        get() = null
    override val widthRatio: Float
        get() = 0.8f
    override val layoutId: Int
        get() {
            return R.layout.dialog_confirm
        }
    var confirmListener: ConfirmListener? = null

    /**
     * The listener runs before dismiss, so the callback sees the dialog still showing. A null
     * listener is skipped, and confirming then behaves like cancel.
     */
    fun onConfirmClick(view: View?) {
        confirmListener?.onConfirm()
        dismiss()
    }

    fun onCancelClick(view: View?) {
        dismiss()
    }

    override fun onCreate() {
        val layout = findViewById<FrameLayout>(id.fl_container)
        activity.prepareView(layout)
        findViewById<TextView>(id.tv_sure).setOnClickListener({ view: View? -> onConfirmClick(view) })
        findViewById<TextView>(id.tv_cancel).setOnClickListener({ view: View? -> onCancelClick(view) })
        val tvContent: TextView = findViewById(id.tv_content)
        // Pieces accumulate in append order, with R.string.app_name inserted between the three
        // fixed fragments. create() finishes the builder after the last piece.
        val builder = SpanUtils.with(tvContent)
        builder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        builder.append(context.getString(R.string.app_name))
        builder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        builder.append(context.getString(R.string.app_name))
        builder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        builder.append(context.getString(R.string.app_name))
        builder.append("的服务。确定撤销?")
        builder.create()
    }

    /**
     * Does the same as assigning confirmListener directly. A later call replaces the earlier
     * listener.
     */
    fun setOnConfirmListener(onClickListen: ConfirmListener) {
        confirmListener = onClickListen
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
