/*
 * Starts the app from its manifest launcher intent and checks the first-run path. The splash
 * screen shows the privacy dialog, and agreeing records acceptance. The guide screen starts only
 * after the splash delay, and the splash then finishes.
 */
package com.gm.wifi.omnipotentpsd

import android.os.Looper
import android.view.View
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import com.gm.wifi.omnipotentpsd.ui.guide.GuideActivity
import com.gm.wifi.omnipotentpsd.ui.splash.SplashActivity
import common.base.module.app.agreement.AgreementStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherShowsPrivacyDialogAndAgreeingReachesTheGuide() {
        // The running Robolectric application must be the one the app's static instance points at.
        assertSame(RuntimeEnvironment.getApplication(), MRAthoughtApplication.instance)
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_privacy_agree).performClick()
        assertTrue(AgreementStore.isAccepted())

        // The looper clock does not move by itself, so these two steps bracket the delay: nothing
        // has started at 3.9 s, and the guide has started by 4.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // nextStartedActivity also removes the intent it returns.
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
