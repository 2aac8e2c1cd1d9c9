/*
 * Tests the mine screen's update check against a config file served by the local backend. A newer
 * versionId opens UpdateDialog with its number and notes, and shows no toast. An equal or older
 * version, a config under another key, or an unreachable server each give the same already-latest
 * toast and no dialog.
 */
package com.gm.wifi.omnipotentpsd.backend

import android.view.View
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.mine.MineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.tools.base.app.dialog.UpdateDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest : BackendTestBase() {

    /** The server's update config: versionId under configKey. */
    private fun serve(versionId: String, configKey: String = "version_message_info") =
        File(dataDir, "update-config.json").writeText("""{"$configKey":{"status":1,"configValue":{"versionId":"$versionId",
           "versionBody":"1. 测速更准","downloadUrl":"http://127.0.0.1:18080/app.apk","mustUpdate":0}}}""")

    private fun MineActivity.checkForUpdate() = findViewById<View>(R.id.rl_update1).performClick()

    @Test
    fun newerServerVersionOpensTheUpdateDialog() {
        // 1.2.0 is newer than the installed 1.0.1.
        serve("1.2.0")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.checkForUpdate()

        // The check runs off the main thread, so the test waits until the newest dialog is an
        // UpdateDialog.
        waitFor("the update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("发现新版本 V1.2.0", dialog.findViewById<TextView>(R.id.tv_update_version).text.toString())
        assertEquals("1. 测速更准", dialog.findViewById<TextView>(R.id.tv_update_content).text.toString())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun equalOlderOtherKeyOrFailedCheckSaysAlreadyLatest() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // The installed version is 1.0.1.
        val configs = listOf({ serve("1.0.1") }, { serve("1.0.0") }, { serve("9.0.0", configKey = "other_info") })
        configs.forEachIndexed { i, config ->
            config()
            // Counting toasts before each click tells a fresh toast apart from the previous one
            // with the same text.
            val shown = ShadowToast.shownToastCount()
            mine.checkForUpdate()
            waitFor("the toast for config $i") { ShadowToast.shownToastCount() > shown }
            assertEquals("config $i", "您已是最新版本", ShadowToast.getTextOfLatestToast())
        }
        // With the server down, the check still ends with the same toast.
        backend.stop()
        val shown = ShadowToast.shownToastCount()
        mine.checkForUpdate()
        waitFor("the toast with no server") { ShadowToast.shownToastCount() > shown }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)
    }
}
