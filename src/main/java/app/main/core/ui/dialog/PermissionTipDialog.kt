/*
 * Shows a hint dialog naming a missing permission and where to enable it in system settings,
 * chosen by permissionType. onCreate fills the title and content for types 1, 2 and 3; any other
 * value leaves the layout's own text. One button opens this app's details page in system settings
 * and dismisses. The other calls the optional CancelListener and then dismisses. hostContext keeps
 * the constructor context for the app-name lookup and the settings launch.
 */
package app.main.core.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R.id
import com.gm.wifi.omnipotentpsd.R
import app.main.core.ui.base.popup.BaseDialog

class PermissionTipDialog(context: Context, var permissionType: Int) : BaseDialog(context) {
    var hostContext: Context? = context

    override val layoutId: Int = R.layout.dialog_permission_tip
    override val enterAnimation: Nothing?
        get() = null
    override val exitAnimation: Nothing?
        get() = null
    override val widthRatio: Float
        get() = 0.80f

    /**
     * The "package" URI built from the host Activity's package name targets this app's own
     * settings page. hostContext must be an Activity, or the casts throw.
     */
    private fun openAppSettings(view: View?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", (hostContext as Activity).packageName, null)
        (hostContext as Activity).startActivity(intent)
        dismiss()
    }

    private fun onCancelClick(view: View?) {
        cancelListener?.cancel()
        dismiss()
    }

    // Permission type: 1 camera, 2 storage, 3 location
    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        if (permissionType == 1) {
            findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用相机"
            findViewById<TextView>(id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + hostContext?.resources?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机"
        } else if (permissionType == 2) {
            findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + hostContext?.resources?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
        } else if (permissionType == 3) {
            findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用位置权限"
            findViewById<TextView>(id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + hostContext?.resources?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限"
        }
        findViewById<TextView>(id.bt_cancle).setOnClickListener({ view: View? -> openAppSettings(view) })
        findViewById<TextView>(id.bt_quit).setOnClickListener({ view: View? -> onCancelClick(view) })
    }

    /**
     * Optional; when it is null, tapping bt_quit only dismisses. Set it before the dialog is shown
     * to receive the callback.
     */
    var cancelListener: CancelListener? = null

    interface CancelListener {
        fun cancel()
    }
}
