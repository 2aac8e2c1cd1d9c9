/*
 * Drives the Mine screen and what it opens. The check toggle must persist through UserSettings,
 * and rows must start About, Feedback and the agreement page with the right title and URL. Two
 * exit flows end in a toast and, three seconds later, cleared consent and settings and every open
 * activity finishing. Activities are built straight through Robolectric, and ActivityStack is
 * emptied before each test. The private helpers click by id and read views from the most recent
 * dialog.
 */
package com.gm.wifi.omnipotentpsd.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.mine.AboutUsActivityMR
import com.gm.wifi.omnipotentpsd.ui.mine.FeedbackActivityMR
import com.gm.wifi.omnipotentpsd.ui.mine.MineActivity
import com.gm.wifi.omnipotentpsd.utils.ActivityStack
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import common.base.module.app.agreement.AgreementStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.tools.base.app.helper.UserSettings
import shared.tools.base.app.ui.web.AgreementPage
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineActivityTest {

    // ActivityStack is a Kotlin object that outlives each test: finish what earlier tests left in it,
    // as a fresh process would hold none.
    @Before
    fun emptyActivityStack() = ActivityStack.instance.popAllActivity()

    /**
     * Each call builds a new instance through setup, so two calls give two screens that share only
     * persisted state.
     */
    private fun openMine() = Robolectric.buildActivity(MineActivity::class.java).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Reads from whichever dialog was shown last. Multi-step flows call this again after each
     * click, which works whether the flow replaces its dialog or reuses it.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun showsVersionAndCheckToggleFlipsAndPersistsAcrossScreens() {
        val mine = openMine()
        // Mine's label has a space after the V; About's label in MineScreensTest has none.
        assertEquals("V 1.0.1", mine.findViewById<TextView>(R.id.tv_version).text.toString())
        val check = mine.findViewById<ImageButton>(R.id.iv_check)
        assertFalse(check.isSelected)
        check.performClick()
        assertTrue(check.isSelected)
        // The click must write UserSettings, not only flip the view's selected state, which the
        // second screen below relies on.
        assertTrue(UserSettings.get().isChecked)

        val again = openMine()
        assertTrue(again.findViewById<ImageButton>(R.id.iv_check).isSelected)
        again.click(R.id.iv_check)
        assertFalse(UserSettings.get().isChecked)
    }

    @Test
    fun rowsOpenAboutFeedbackAndEachAgreementWithItsStoredUrlAndTitle() {
        val mine = openMine()
        mine.click(R.id.rl_gywm)
        assertEquals(AboutUsActivityMR::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        mine.click(R.id.rl_yjfk)
        assertEquals(FeedbackActivityMR::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)

        val rows = listOf(
            Triple(R.id.rl_invite1, "user_agreement", "用户协议"),
            Triple(R.id.rl_ys, "privacy_agreement", "隐私协议"),
            Triple(R.id.rl_sdk, "sdk_list_agreement", "第三方SDK列表"),
            Triple(R.id.rl_detailed, "detailed_list_agreement", "收集个人信息明示清单")
        )
        // Every key is stored before any click. The test checks only the URL the WebView was last
        // asked to load, so no page is fetched.
        rows.forEach { (_, key, _) -> SpUtils.put(key, "http://127.0.0.1:18080/$key.html") }
        rows.forEach { (row, key, title) ->
            mine.click(row)
            val intent: Intent = shadowOf(mine).nextStartedActivity
            assertEquals(AgreementPage::class.java.name, intent.component!!.className)
            // The started intent is handed to the page, so its extras alone decide the title and
            // URL checked below.
            val page = Robolectric.buildActivity(AgreementPage::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.tv_agreement_title).text.toString())
            val web = page.findViewById<WebView>(R.id.wv_agreement)
            assertEquals("http://127.0.0.1:18080/$key.html", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    fun deregisterAsksTwiceThenClearsSettingsAndClosesEveryActivityAfterThreeSeconds() {
        // About is opened first, so the exit must finish an activity besides the Mine screen that
        // asked for it.
        val about = Robolectric.buildActivity(AboutUsActivityMR::class.java).setup().get()
        val mine = openMine()
        mine.click(R.id.rl_account_unregist)
        assertEquals("注销账号", dialogText(R.id.tv_account_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_account_confirm).performClick()
        assertEquals("确认注销", dialogText(R.id.tv_account_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_account_confirm).performClick()
        assertExitsAfterThreeSeconds("已注销，3s后将自动退出应用", mine, about)
    }

    @Test
    fun revokeShowsConsentTextWithAppNameThriceAndConfirmExits() {
        val mine = openMine()
        mine.click(R.id.rl_delete_user)
        val text = dialogText(R.id.tv_content)
        val appName = mine.getString(R.string.app_name)
        assertTrue(text.startsWith("撤销同意隐私政策及用户协议后"))
        // Splitting on the name yields one more part than it has occurrences: for example "aXbXcX"
        // split on "X" gives 4 parts, so 3.
        assertEquals(3, text.split(appName).size - 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertExitsAfterThreeSeconds("已撤销协议，3s后将自动退出应用", mine)
    }

    /**
     * Consent and the check flag are set to true after the confirming click, so their later
     * clearing can only come from the delayed step. At 2900 ms of looper time nothing is finishing
     * and consent still holds. The extra 100 ms reaches 3000 ms, and then every given activity is
     * finishing and both flags are false.
     */
    private fun assertExitsAfterThreeSeconds(toast: String, vararg open: Activity) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        AgreementStore.setAccepted(true)
        UserSettings.get().setChecked(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        open.forEach { assertFalse(it.isFinishing) }
        assertTrue(AgreementStore.isAccepted())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        open.forEach { assertTrue(it.isFinishing) }
        assertFalse(AgreementStore.isAccepted())
        assertFalse(UserSettings.get().isChecked)
    }
}
