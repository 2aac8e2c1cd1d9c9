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
        assertSame(RuntimeEnvironment.getApplication(), MRAthoughtApplication.instance)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_privacy_agree).performClick()
        assertTrue(AgreementStore.isAccepted())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun numericIdsInTheCodeAreTheResourcesTheyMean() {
        val pinned = mapOf(
            2131492896 to R.layout.activity_guide,
            2131492901 to R.layout.activity_overall_fun_one,
            2131492904 to R.layout.activity_wlaqjc,
            2131492905 to R.layout.activity_wlcs,
            2131492909 to R.layout.item_banner,
            2131492945 to R.layout.dialog_confirm,
            2131493058 to R.layout.dialog_permission_tip,
            2131493070 to R.layout.dialog_location_settings,
            2131493075 to R.layout.fragment_new_wifi,
            2131493076 to R.layout.activity_wifi_list,
            2131493101 to R.layout.dialog_share_success,
            2131493105 to R.layout.fragment_tools,
            2131230814 to R.drawable.bg_tool_btn_normal,
            2131230826 to R.drawable.bg_guide_item_normal,
            2131230827 to R.drawable.bg_tool_btn_highlight,
            2131558401 to R.mipmap.banner_bg_after,
            2131558402 to R.mipmap.banner_bg_before,
            2131820777 to R.style.ScanCodeDialog
        )
        pinned.forEach { (number, id) -> assertEquals(number, id) }
        // The resource APK that the host loads resolves them too.
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("fragment_new_wifi", res.getResourceEntryName(2131493075))
    }
}
