/*
 * Shows a small centered progress dialog that back presses and outside taps cannot close. The type
 * given at construction picks its text: 1 replaces the message view's text, and any other value
 * keeps the layout's own text.
 */
package app.feature.ui.common.component.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R

class SharingDialog(context: Context, private val type: Int = 0) :
    Dialog(context, R.style.BaseDialogStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sharing)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window!!
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.gravity = Gravity.CENTER
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        setupMessage()
    }

    /**
     * Called from onCreate once the layout is set, because the message view does not exist before
     * that.
     */
    fun setupMessage() {
        if(type==1){
            findViewById<TextView>(R.id.tv_mes).text = "分享中"
        }
    }
}
