/*
 * Asks for the password of one Wi-Fi network and then either connects or shows a sharing flow. The
 * type chosen at construction decides which. With 1, the dialog starts a WifiConnector connection
 * and shows a progress dialog. With any other value, it makes no connection here; it shows the
 * progress dialog in sharing mode and then a success dialog. The confirm button is enabled only
 * once the password reaches 8 characters. An eye toggle switches the field between hidden and
 * plain text.
 */
package app.feature.ui.common.component.dialog.wifi

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.connect.LastInputEditText
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo
import app.feature.ui.common.component.dialog.SharingDialog
import app.feature.ui.common.component.base.BaseDialog
import app.feature.network.wifi.connect.core.manager.WifiConnector
import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.ext.setOnClick
import quabenia.app.module.core.ui.wifi.share.ShareSuccessDialog

class WifiPasswordDialog(
    private val activity: Activity,
    private val wifiInfo: DSWfInfo? = null,
    private val type: Int = 0
) :  BaseDialog(activity) {

    /**
     * Built lazily by showSharingDialog and kept for later calls.
     */
    private var sharingDialog: SharingDialog? = null;
    /**
     * Starts false, so the first tap on the eye shows the password as plain text.
     */
    private var pwdVisible: Boolean = false
    override fun createShowAnimator(): AnimatorSet? {
        return null
    }

    override fun createDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_pwd
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun setupViews() {
        val flAContainer: FrameLayout = findViewById(R.id.fl_a_container)
        activity.prepareView(flAContainer)
        // A null wifiInfo leaves the name blank, because TextView shows null text as empty.
        findViewById<TextView>(R.id.tv_wifi_name).text = wifiInfo?.ssid
        // Type 1 labels the confirm button for connecting, and any other value labels it for
        // sharing.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "连接"
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "分享"
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClick(
            {
                dismiss()
            }
        )
        findViewById<TextView>(R.id.tv_sure).setOnClick(
            {
                // The keyboard is hidden before dismiss, while the dialog window and its token
                // still exist.
                hideKeyboard(activity)
                dismiss()
                if (type == 1) {
                    showSharingDialog()
                    // The typed password is kept on the network for the wrong-password record.
                    wifiInfo?.password = findViewById<LastInputEditText>(R.id.et_pwd).text.toString()
                    // With a null wifiInfo, the ssid and security arrive at connect as null, and
                    // only the typed password is filled in.
                    WifiConnector.instance().connect(
                        wifiInfo?.ssid,
                        wifiInfo?.security,
                        findViewById<LastInputEditText>(R.id.et_pwd).text.toString()
                    )
                } else {
                    // Mode 1 of the progress dialog uses the sharing label and the shorter delay,
                    // and opens the success dialog afterwards.
                    showSharingDialog(1)
                }
            }
        )
        findViewById<LinearLayout>(R.id.ll_eye).setOnClick(
            {
                if (pwdVisible) {
                    pwdVisible = false
                    findViewById<LastInputEditText>(R.id.et_pwd).transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_eye).setImageResource(R.mipmap.icon_eye_o)
                } else {
                    pwdVisible = true
                    findViewById<LastInputEditText>(R.id.et_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_eye).setImageResource(R.mipmap.icon_eye_c)
                }
            }
        )
        findViewById<LastInputEditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs on every edit. Seven characters disable confirm and give it the disabled
            // background, while eight or more enable it with the gradient background.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val content = findViewById<LastInputEditText>(R.id.et_pwd).text
                if (content.length < 8) {
                    findViewById<TextView>(R.id.tv_sure).isEnabled = false
                    findViewById<TextView>(R.id.tv_sure).setBackgroundResource(R.drawable.bg_btn_blue_disable)
                } else {
                    findViewById<TextView>(R.id.tv_sure).isEnabled = true
                    findViewById<TextView>(R.id.tv_sure).setBackgroundResource(R.drawable.bg_gradient_btn)
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

    }

    /**
     * Any exception is caught and ignored, so a missing window or service just leaves the keyboard
     * as it was.
     */
    private fun hideKeyboard(activity: Activity) {
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window!!.decorView.windowToken, 0)
        } catch (e: Exception) {

        }
    }

    /**
     * The SharingDialog is created once and then reused, so the mode passed on the first call
     * fixes its message for every later call.
     */
    private fun showSharingDialog(i: Int = 0) {
        if (sharingDialog == null) {
            sharingDialog = SharingDialog(activity, i)
            sharingDialog?.show()
        } else {
            sharingDialog?.show()
        }
        // Closes the progress dialog after a delay; mode 1 then opens ShareSuccessDialog
        Handler(Looper.getMainLooper()).postDelayed({
            if (i == 1) {
                ShareSuccessDialog(activity, 1).show()
            }
            // The isShowing check skips a progress dialog that is already closed. In mode 1 the
            // success dialog is opened first.
            if (sharingDialog != null && sharingDialog!!.isShowing) {
                sharingDialog!!.dismiss()
            }
        }, if (i == 1) 3000 else 10000)
    }
}
