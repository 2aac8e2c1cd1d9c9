/*
 * Builds the launcher screen from the class named in the launch intent, runs the due main-looper
 * tasks and prints the screen. It taps agree only if a dialog is showing, then advances the looper
 * five seconds and builds and prints whatever screen the splash started. The backend is stopped in
 * a finally block however the run ends.
 */
package com.gm.wifi.omnipotentpsd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.gm.wifi.omnipotentpsd.server.LocalBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * Starts the app the way Android does: the launcher activity from the manifest, under Robolectric
 * as the host, with the local backend running. It prints what each screen shows. Tapping "agree"
 * on the privacy dialog is the one user step. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // start returns the backend, which is kept so that the finally block can stop it.
        val backend = LocalBackend().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The class is read from the manifest rather than named in code, so a changed launcher
            // activity is picked up.
            val splash = Robolectric.buildActivity(
                Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch
            ).setup().get()
            // Runs only the tasks already due without moving the clock, so the delayed navigation
            // has not fired yet.
            ShadowLooper.idleMainLooper()
            printScreen("launcher: ${splash.javaClass.simpleName}", splash.window.decorView)
            // Only a dialog that is still showing is printed and answered; without one the run
            // goes straight on.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                printScreen("dialog", dialog.window!!.decorView)
                println("(user taps 同意)")
                dialog.findViewById<View>(R.id.tv_privacy_agree).performClick()
            }
            // Five seconds is longer than the splash delay, which AppStartTest places at about
            // four seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            val next: Intent? = shadowOf(splash).nextStartedActivity
            // Null means the splash started nothing, so only the launcher screen gets printed.
            if (next != null) {
                val screen = Robolectric.buildActivity(
                    Class.forName(next.component!!.className).asSubclass(Activity::class.java), next
                ).setup().get()
                ShadowLooper.idleMainLooper()
                printScreen("next: ${screen.javaClass.simpleName}", screen.window.decorView)
            }
        } finally {
            backend.stop()
        }
    }

    /**
     * Prints text depth first. A view that is not VISIBLE is skipped together with all its
     * children, and buttons and edit fields print too because they are TextViews.
     */
    private fun printScreen(title: String, root: View) {
        println("== $title")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
    }
}
