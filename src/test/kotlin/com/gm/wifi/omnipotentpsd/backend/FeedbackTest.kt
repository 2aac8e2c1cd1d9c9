/*
 * Drives the feedback screen against the local backend. A valid form is sent and stored by the
 * server as one JSON line. A stopped server still leads to a failure toast and the screen closing,
 * and invalid input is rejected with a toast while the screen stays open.
 */
package com.gm.wifi.omnipotentpsd.backend

import android.widget.EditText
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.server.LocalBackend
import com.gm.wifi.omnipotentpsd.ui.mine.FeedbackActivityMR
import com.gm.wifi.omnipotentpsd.utils.AppInfo
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest : BackendTestBase() {

    /**
     * Overwrites both fields, so the same activity can be reused from one case to the next.
     */
    private fun FeedbackActivityMR.fill(phone: String, idea: String) {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_idea).setText(idea)
    }

    private fun FeedbackActivityMR.submit() = findViewById<android.view.View>(R.id.tv_commit).performClick()

    @Test
    fun validFeedbackReachesTheServerThenToastsAndCloses() {
        val activity = Robolectric.buildActivity(FeedbackActivityMR::class.java).setup().get()
        // rb_gz is the choice that the server records as feedbackType 3.
        activity.findViewById<android.view.View>(R.id.rb_gz).performClick()
        // The surrounding spaces check that the content reaches the server trimmed.
        activity.fill("13812345678", "  连上后网速很慢  ")
        activity.submit()

        // Sending runs off the main thread, so the screen closes only after waitFor has let the
        // reply be handled.
        waitFor("the screen to close") { activity.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        // single() also asserts that exactly one record was written.
        val sent = JsonParser.parseString(File(dataDir, LocalBackend.FEEDBACK_FILE).readLines().single()).asJsonObject
        assertEquals("连上后网速很慢", sent["content"].asString)
        assertEquals("13812345678", sent["contactInformation"].asString)
        assertEquals(3, sent["feedbackType"].asInt)
        assertEquals("wfwnmm", sent["appSource"].asString)
        assertEquals(AppInfo.versionName, sent["appVersion"].asString)
    }

    @Test
    fun unreachableServerToastsFailureAndCloses() {
        // The server is stopped before the screen exists, so the request cannot connect.
        backend.stop()
        val activity = Robolectric.buildActivity(FeedbackActivityMR::class.java).setup().get()
        activity.fill("13812345678", "反馈")
        activity.submit()

        waitFor("the screen to close") { activity.isFinishing }
        assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachBadInputShowsItsMessage() {
        val activity = Robolectric.buildActivity(FeedbackActivityMR::class.java).setup().get()
        // Each case is checked right after its click, without waiting, because these inputs are
        // rejected before any request is made.
        val cases = listOf(
            "1381234567" to "反馈", // ten digits
            "12812345678" to "反馈", // no such prefix
            "13812345678" to " \n "
        )
        val messages = cases.map { (phone, idea) ->
            activity.fill(phone, idea)
            activity.submit()
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf("请输入正确的手机号码", "请输入正确的手机号码", "反馈内容或者联系人不能为空"), messages)

        // 199 characters stay under the limit; appending one more brings the text to 200, which
        // must give exactly one limit toast.
        activity.fill("13812345678", "字".repeat(199))
        val shown = ShadowToast.shownToastCount()
        activity.findViewById<EditText>(R.id.et_idea).append("满")
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
