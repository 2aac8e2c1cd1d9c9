/*
 * Runs the speed test screen against the local backend. A helper taps start and records every step
 * the view model reports, together with the screen's text at that step. One test follows a full
 * run to the finish screen and the saved record. The other presses back during the first step and
 * checks that nothing more is reported or started.
 */
package com.gm.wifi.omnipotentpsd.backend

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.connect.speed.viewmodel.DSSpeedViewModel
import com.gm.wifi.omnipotentpsd.ui.home.FinishActivity
import com.gm.wifi.omnipotentpsd.ui.home.WlcsActivity
import net.wifi.tools.core.common.WasteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest : BackendTestBase() {

    /** Taps start and records each reported step with what tv_nds shows once the screen has taken it. */
    private fun WlcsActivity.start(onStep: (Int) -> Unit = {}): MutableList<Pair<DSSpeedViewModel.StepInfo, String>> {
        findViewById<View>(R.id.tv_commit).performClick()
        val steps = mutableListOf<Pair<DSSpeedViewModel.StepInfo, String>>()
        // Observing starts after the click; LiveData also delivers any value already set at that
        // moment.
        viewModel!!.speedTestStepInfoLiveData().observeForever {
            steps.add(it to text(R.id.tv_nds))
            onStep(it.step)
        }
        return steps
    }

    private fun WlcsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun startMeasuresAgainstTheServerSavesTheSpeedAndOpensFinish() {
        val wlcs = Robolectric.buildActivity(WlcsActivity::class.java).setup().get()
        val steps = wlcs.start()
        waitFor("FinishActivity", stepMs = 20) { shadowOf(wlcs).peekNextStartedActivity() != null }
        // Steps repeat as values arrive, so only the order of the distinct steps is compared.
        assertEquals(listOf(3, 5, 6), steps.map { it.first.step }.distinct())
        // The first step reported is the ping, shown in tv_nds as its number with a Mbps suffix.
        val (ping, pingShown) = steps.first()
        assertTrue(ping.data > 0)
        assertEquals("${ping.data}Mbps", pingShown)
        val finalRate = steps.last().first.data
        assertTrue(finalRate > 0)
        // The final rate is multiplied by 8, divided by 1,000,000 and shown with two decimals, so
        // 1,250,000 becomes 10.00.
        val shown = String.format(Locale.US, "%.2f", finalRate * 8 / 1_000_000.0)
        assertEquals(shown, wlcs.text(R.id.tv_speed))
        assertEquals("${shown}Mbps", wlcs.text(R.id.tv_up_speed))
        // This only checks that the download reading moved off zero.
        assertNotEquals("0Mbps", wlcs.text(R.id.tv_down_speed))

        val finish = shadowOf(wlcs).nextStartedActivity
        assertEquals(FinishActivity::class.java.name, finish.component!!.className)
        // from_statu 3 and the number extra carry the same two-decimal text the screen shows.
        assertEquals(3, finish.getIntExtra("from_statu", 0))
        assertEquals(shown, finish.getStringExtra("number"))
        assertEquals("测速完成", ShadowToast.getTextOfLatestToast())
        assertTrue(wlcs.isFinishing)
        // The newest row of the speed table must hold the rounded value that was shown, not the
        // raw rate.
        WasteDatabase.getInstance().readableDatabase
            .rawQuery("SELECT speed FROM ${WasteDatabase.TABLE_SPEED} ORDER BY id DESC LIMIT 1", null).use {
                assertTrue(it.moveToFirst())
                assertEquals(shown.toFloat(), it.getFloat(0))
            }
    }

    @Test
    fun backStopsTheRunningTest() {
        val wlcs = Robolectric.buildActivity(WlcsActivity::class.java).setup().get()
        // Back is pressed inside the observer, while the ping step is being handled.
        val steps = wlcs.start { step ->
            if (step == DSSpeedViewModel.STEP_PING) wlcs.findViewById<View>(R.id.im_back).performClick()
        }
        waitFor("the ping step") { steps.isNotEmpty() }
        assertTrue(wlcs.isFinishing)
        // Consumes the screen that back opens on a first install, so the later check sees only
        // what starts after it.
        shadowOf(wlcs).nextStartedActivity // the guide, on a first install

        // For 1.5 s of real time the looper keeps running, which gives worker threads the chance
        // to report more steps if the run had not stopped.
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // Only the ping step was recorded.
        assertEquals(listOf(3), steps.map { it.first.step })
        // No finish screen was started.
        assertEquals(null, shadowOf(wlcs).nextStartedActivity)
    }
}
