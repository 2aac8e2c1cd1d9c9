/*
 * Shows a title-less dialog, sized to its content, that asks the user to turn on location. Tapping
 * tv_settings opens the system location-source settings screen and then dismisses the dialog. The
 * user can also close it with back or by touching outside it.
 */
package quabenia.app.module.core.ui.wifi.scan

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.gm.wifi.omnipotentpsd.R

class LocationSettingsDialog(context: Context, themeResID: Int) :
    Dialog(context, themeResID) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(context, R.layout.dialog_location_settings, null))
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // Wrap-content size plus a transparent window background means only the inflated layout's
        // own drawing is visible.
        getWindow()?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvSettings = findViewById<TextView>(R.id.tv_settings)
        tvSettings.setOnClickListener { onSettingsClick(this,it) }
    }

    fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Starts the activity through the dialog's own context, which is the context passed to the
        // constructor.
        context.startActivity(intent)
    }

    companion object {
        /**
         * Opens settings before dismissing. The intent is already started when the dialog closes.
         */
        private fun onSettingsClick(dialog: LocationSettingsDialog, view: View) {
            dialog.openLocationSettings()
            dialog.dismiss()
        }
    }
}
