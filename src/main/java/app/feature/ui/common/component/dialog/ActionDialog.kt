/*
 * Shows a full-width dialog pinned to the bottom of the screen with a cancel button and a confirm
 * button. Both buttons close it, and confirm first calls the registered OnSureListener if one is
 * set. Back presses and outside taps are turned off, so the two buttons are the only way to close
 * it.
 */
package app.feature.ui.common.component.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.gm.wifi.omnipotentpsd.R

class ActionDialog(context: Context) : Dialog(context, R.style.BaseDialogStyle) {

    private var listener: OnSureListener? = null

    /**
     * Must run after setContentView in onCreate, because both views are looked up in that layout
     * and would not be found earlier.
     */
    fun setupViews() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(ClickHandler())
        findViewById<View>(R.id.tv_sure).setOnClickListener(ClickHandler())
    }

    inner class ClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }

                R.id.tv_sure -> {
                    // The listener runs before dismiss, and with no listener set, confirm behaves
                    // like cancel.
                    listener?.onSure()
                    dismiss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_grant_permission)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        setupViews()
    }

    fun setListener(listener: OnSureListener?) {
        this.listener = listener
    }

    fun getListener(): OnSureListener? {
        return listener
    }

    interface OnSureListener {
        fun onSure()
    }
}
