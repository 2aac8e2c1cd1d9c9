/*
 * Checks how the splash screen fills the four stored agreement URLs. By default it fetches them
 * from the local backend. With a channel set in the manifest metadata, fixed URLs are written at
 * once and never overwritten.
 */
package com.gm.wifi.omnipotentpsd.backend

import android.os.Looper
import com.gm.wifi.omnipotentpsd.ui.splash.SplashActivity
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAgreementsTest : BackendTestBase() {
    /**
     * The order of these keys matches the expected URL lists below.
     */
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    private fun stored() = keys.map { SpUtils.getString(it) }

    @Test
    fun splashStoresTheAgreementUrlsTheServerLists() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The fetch is asynchronous, so the check waits until every key has a value.
        waitFor("the agreement URLs") { stored().all { it.isNotEmpty() } }
        val base = "http://127.0.0.1:18080/agreements/"
        // Each key maps to a hyphenated file name under the backend's agreements path, for example
        // sdk_list_agreement to sdk-list.html.
        assertEquals(listOf("privacy", "user", "sdk-list", "detailed-list").map { "$base$it.html" }, stored())
    }

    @Test
    fun baiduChannelKeepsItsFixedUrls() {
        val app = RuntimeEnvironment.getApplication()
        // The channel is set before the splash is built so that the splash reads the changed
        // value.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val fixed = listOf(
            "5c93e0fbabc243dd8defe956211cda97", "66cd637ecd4940cebf4406ceb5acb0c0",
            "422d7ea39afe448898c771c2d5652ef5", "30e43258fc7541edb9b37721a28d9364"
        ).map { "https://h5.vendor.example/protocol-config/wfwnmm/$it.html" }
        // This is checked right after setup, so these values are stored synchronously.
        assertEquals(fixed, stored())
        // No fetch follows that could replace them.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(fixed, stored())
        }
    }
}
