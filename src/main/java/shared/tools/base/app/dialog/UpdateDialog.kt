/*
 * Shows an update offer on its own layout. onCreate reads mustUpdate once and uses it to decide
 * whether the dialog can be cancelled, whether the later button shows, and whether the dialog
 * closes after the download link is opened. Opening the link hands the URL to whatever app handles
 * a view intent.
 */
package shared.tools.base.app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.main.core.ui.base.popup.BaseDialog
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.utils.ToastUtils

/**
 * Offers a newer version: its number and notes, and a button that opens the download URL in the
 * browser. With mustUpdate 1 the dialog cannot be put off or dismissed.
 */
class UpdateDialog(
    private val activity: Activity,
    private val version: String,
    private val content: String,
    private val url: String,
    private val mustUpdate: Int
) : BaseDialog(activity) {

    override val layoutId: Int
        get() = R.layout.dialog_version_update
    override val enterAnimation: AnimatorSet?
        get() = null
    override val exitAnimation: AnimatorSet?
        get() = null
    override val widthRatio: Float
        get() = 0.8f

    override fun onCreate() {
        // Only exactly 1 forces the update; 0 or any other value leaves it optional.
        val forced = mustUpdate == 1
        // Together these block both the back key and taps outside the dialog while the update is
        // forced.
        setCancelable(!forced)
        setCanceledOnTouchOutside(!forced)
        // The V is added here, so version "1.2.0" shows as V1.2.0, and a version that already
        // starts with V would show it twice.
        findViewById<TextView>(R.id.tv_update_version).text = "发现新版本 V$version"
        findViewById<TextView>(R.id.tv_update_content).text = content
        val later = findViewById<View>(R.id.tv_update_later)
        later.visibility = if (forced) View.GONE else View.VISIBLE
        later.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_update_now).setOnClickListener {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                ToastUtils.show("未找到可打开下载链接的应用")
            }
            // A forced dialog stays open, even when no app could open the link, so the user's only
            // choice is to tap again.
            if (!forced) {
                dismiss()
            }
        }
    }
}
