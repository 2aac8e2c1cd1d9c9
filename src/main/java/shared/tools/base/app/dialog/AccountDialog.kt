/*
 * Builds one of two deregistration prompts on a shared layout, choosing the title and message by
 * type. It wires two buttons: confirm calls the listener set through setConfirmListener and then
 * closes, and cancel only closes. The listener has to be set before the user taps confirm to have
 * any effect.
 */
package shared.tools.base.app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.widget.TextView
import app.main.core.ui.base.popup.BaseDialog
import com.gm.wifi.omnipotentpsd.R

/**
 * The deregistration steps: type 0 tells what deregistering does, type 1 asks for the final
 * confirmation. Confirming tells the listener and closes; cancelling only closes.
 */
class AccountDialog(activity: Activity, private val type: Int) : BaseDialog(activity) {

    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Null until setConfirmListener runs; confirming without a listener only closes the dialog.
     */
    private var confirmListener: ConfirmListener? = null

    override val layoutId: Int
        get() = R.layout.dialog_account_notice
    override val enterAnimation: AnimatorSet?
        get() = null
    override val exitAnimation: AnimatorSet?
        get() = null
    override val widthRatio: Float
        get() = 0.8f

    /**
     * Replaces any earlier listener.
     */
    fun setConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    override fun onCreate() {
        val title = findViewById<TextView>(R.id.tv_account_title)
        val content = findViewById<TextView>(R.id.tv_account_content)
        // Only 0 selects the explanation text; every other value, not just 1, gets the final
        // confirmation text.
        if (type == 0) {
            title.text = "注销账号"
            content.text = "注销账号后，本机保存的设置、记录及隐私授权将全部清空且无法恢复，应用将自动退出。是否继续？"
        } else {
            title.text = "确认注销"
            content.text = "确定要注销账号吗？此操作不可撤回。"
        }
        findViewById<View>(R.id.tv_account_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_account_confirm).setOnClickListener {
            // The listener runs before dismiss, so it runs while the dialog is still open.
            confirmListener?.onConfirm()
            dismiss()
        }
    }
}
