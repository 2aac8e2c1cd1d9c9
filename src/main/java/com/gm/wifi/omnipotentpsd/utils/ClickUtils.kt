/*
 * Lets callers react to a View click without receiving the View itself.
 */
package com.gm.wifi.omnipotentpsd.utils

import android.view.View

object ClickUtils {

    interface OnClickListener {
        fun onClick()
    }

    fun setOnClick(view: View, listener: OnClickListener) {
        view.setOnClickListener { listener.onClick() }
    }
}
