/*
 * Checks the splash's two start paths. On first run a consent dialog shows, and refusing closes
 * it, finishes the splash, leaves consent unset and starts nothing even after 5 s. On a later
 * start, with consent stored and the first-install flag false, no dialog appears. The main screen
 * then opens between 3900 and 4100 ms of looper time, and the splash finishes.
 */
package com.gm.wifi.omnipotentpsd.mine

import android.os.Looper
import android.view.View
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.MainActivityMR
import com.gm.wifi.omnipotentpsd.ui.splash.SplashActivity
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import common.base.module.app.agreement.AgreementStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashConsentTest {

    @Test
    fun disagreeingOnFirstRunClosesTheAppWithoutConsent() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_privacy_disagree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAccepted())
        // Looper time is moved well past the later test's delay, so a delayed start still pending
        // would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterStartSkipsTheDialogAndGoesToMainAfterTheDelay() {
        // Both values are stored before the build, because setup runs the splash's creation, which
        // is where the check takes place.
        AgreementStore.setAccepted(true)
        SpUtils.put("isFirstInstallApp", false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        // Nothing has started by 3900 ms, while by 4100 ms the main screen has. Together these two
        // waits bound the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivityMR::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
