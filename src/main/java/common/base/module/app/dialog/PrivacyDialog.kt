/*
 * Shows the consent text with two tappable agreement links and reports the user's button choice.
 * BaseDialog reads the overridden layout, animation and width properties. onCreate builds the
 * text, wires the links and both buttons, and blocks every other way of closing. appendLink adds
 * each link as a styled clickable span that opens AgreementPage.
 */
package common.base.module.app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.main.core.ui.base.popup.BaseDialog
import com.gm.wifi.omnipotentpsd.R
import shared.tools.base.app.ui.web.AgreementPage

/**
 * Asks for consent to the privacy policy and user agreement before the app starts. It cannot be
 * dismissed without a choice; both agreements open from the links in the text.
 */
class PrivacyDialog(private val activity: Activity, private val listener: Listener) : BaseDialog(activity) {

    interface Listener {
        fun onAgree()
        fun onDisagree()
    }

    override val layoutId: Int
        get() = R.layout.dialog_privacy_consent
    override val enterAnimation: AnimatorSet?
        get() = null
    override val exitAnimation: AnimatorSet?
        get() = null
    override val widthRatio: Float
        get() = 0.85f

    override fun onCreate() {
        // With both flags off, neither the back key nor a tap outside can close the dialog, so
        // only the two buttons end it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val tvContent = findViewById<TextView>(R.id.tv_privacy_content)
        val appName = context.getString(R.string.app_name)
        val text = SpannableStringBuilder()
        text.append("欢迎使用").append(appName).append("！我们非常重视您的个人信息和隐私保护。在您使用前，请认真阅读")
        appendLink(text, "《用户协议》", "user_agreement", "用户协议")
        text.append("和")
        appendLink(text, "《隐私政策》", "privacy_agreement", "隐私协议")
        text.append("，了解我们收集、使用个人信息的方式。您点击“同意并继续”即表示已阅读并同意上述条款。")
        tvContent.text = text
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops a coloured block from showing behind a link while it is
        // pressed.
        tvContent.highlightColor = Color.TRANSPARENT
        findViewById<View>(R.id.tv_privacy_disagree).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the callback sees it already
            // closed.
            dismiss()
            listener.onDisagree()
        }
        findViewById<View>(R.id.tv_privacy_agree).setOnClickListener {
            dismiss()
            listener.onAgree()
        }
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, key: String, title: String) {
        // The start index is taken before appending, so the span covers exactly the label.
        val start = text.length
        text.append(label)
        val linkColor = ContextCompat.getColor(activity, R.color.popup_accent)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementPage.open(activity, key, title)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                // EXCLUSIVE_EXCLUSIVE keeps text appended next to the label, such as "和", from
                // joining the link.
                ds.isUnderlineText = false
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        /**
         * Shows the dialog over [activity]; [listener] hears the choice once the dialog is closed.
         */
        @JvmStatic
        fun show(activity: Activity, listener: Listener): PrivacyDialog {
            val dialog = PrivacyDialog(activity, listener)
            dialog.show()
            return dialog
        }
    }
}
