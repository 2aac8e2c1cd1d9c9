package com.gm.wifi.omnipotentpsd.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

object ToastUtils {

    /**
     * Safe to call from any thread: the toast is always shown on the main thread.
     */
    fun show(message: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MRAthoughtApplication.getAppContext(), message, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { show(message) }
        }
    }
}
