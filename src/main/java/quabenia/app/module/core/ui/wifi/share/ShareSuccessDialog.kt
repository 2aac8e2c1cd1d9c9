/*
 * Shows a dialog confirming a share, with a dim amount of 0.8 and no show or dismiss animation.
 * Tapping tv_sure calls the optional listener and then dismisses. A shareType of 1 sets the
 * WiFi-share title and reveals the success image. Any other value keeps the layout's defaults.
 */
package quabenia.app.module.core.ui.wifi.share

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gm.wifi.omnipotentpsd.R

import com.gm.wifi.omnipotentpsd.ext.setOnClick
import app.feature.ui.common.component.base.BaseDialog

class ShareSuccessDialog(context: Context, private val shareType: Int) : BaseDialog(context) {

    var listener: OnSureListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_share_success

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            // The listener may be null. Dismissal happens after the callback either way.
            listener?.onSure()
            dismiss()
        }
        if (shareType == 1) {
            findViewById<TextView>(R.id.tv_title).text = "WiFi分享成功"
            findViewById<ImageView>(R.id.iv_share_success).visibility = View.VISIBLE
        }
    }

    override fun getDimAmount(): Float = 0.8f

    override fun createShowAnimator(): AnimatorSet? = null

    override fun createDismissAnimator(): AnimatorSet? = null

    interface OnSureListener {
        fun onSure()
    }
}
