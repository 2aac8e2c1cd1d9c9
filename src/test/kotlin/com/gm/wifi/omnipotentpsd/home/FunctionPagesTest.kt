/*
 * Covers the function progress pages, the result page and the guide pickers. Timing checks sample
 * next(page) just before and just after a delay, which pins down when a page moves on. Stored run
 * times come from ran, and the result page's stamping is read back from SpUtils under
 * guide_<name>_time. The result-page test also counts BannerUpdate posts on EventBus. The picker
 * test compares one fixed-order list of fourteen picker outputs across three stored-time states.
 */
package com.gm.wifi.omnipotentpsd.home

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.BannerUpdate
import com.gm.wifi.omnipotentpsd.ext.countExpiredGuides
import com.gm.wifi.omnipotentpsd.ext.pickGuide
import com.gm.wifi.omnipotentpsd.ext.pickGuideAll
import com.gm.wifi.omnipotentpsd.ext.pickGuideForType
import com.gm.wifi.omnipotentpsd.ext.pickGuideSubset
import com.gm.wifi.omnipotentpsd.ext.pickNextGuide
import com.gm.wifi.omnipotentpsd.ui.guide.GuideActivity
import com.gm.wifi.omnipotentpsd.ui.home.FinishActivity
import com.gm.wifi.omnipotentpsd.ui.home.LljcActivity
import com.gm.wifi.omnipotentpsd.ui.home.OverallFunActivityOne
import com.gm.wifi.omnipotentpsd.ui.home.OverallFunActivityTwo
import com.gm.wifi.omnipotentpsd.ui.home.WlaqjcActivity
import com.gm.wifi.omnipotentpsd.ui.home.WlcsActivity
import com.gm.wifi.omnipotentpsd.ui.home.WljsFirstActivity
import com.gm.wifi.omnipotentpsd.ui.home.WljsSecondActivity
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FunctionPagesTest {

    @Before
    fun setUp() = freshAppState()

    @After
    fun tearDown() = closeAll()

    @Test
    fun progressPageOneOpensTheResultForEachFunction() {
        // Each pair is the fun_type passed in and the from_statu the result must carry; nothing
        // has started at 3.7 s, but the result has opened by 4.1 s.
        for ((type, status) in listOf(1 to 6, 2 to 8, 3 to 4)) {
            val page = start<OverallFunActivityOne>("fun_type" to type)
            idle(3700)
            assertNull(next(page))
            idle(400)
            assertOpens(FinishActivity::class.java, next(page), "from_statu" to status)
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun checklistPageTwoTicksEveryRowInOrderThenOpensTheResult() {
        // Page two must tick its four rows one after another before it opens the result.
        for ((type, status) in listOf(1 to 7, 2 to 9)) {
            val page = start<OverallFunActivityTwo>("fun_type" to type)
            assertRowsCompleteInOrder(page, 4)
            assertOpens(FinishActivity::class.java, next(page), "from_statu" to status)
        }
    }

    @Test
    fun trafficSafetyAndSpeedUpPagesReachTheirResults() {
        val traffic = start<LljcActivity>()
        idle(4100)
        assertOpens(FinishActivity::class.java, next(traffic), "from_statu" to 1)

        val safety = start<WlaqjcActivity>()
        assertRowsCompleteInOrder(safety, 5)
        assertOpens(FinishActivity::class.java, next(safety), "from_statu" to 5)

        val first = start<WljsFirstActivity>()
        idle(4100)
        // The first speed-up page hands over to the second after about four seconds; the second
        // page's percentage is captured so it can be matched in the result intent and text.
        val second = open(next(first)!!.also { assertOpens(WljsSecondActivity::class.java, it) })
        val percent = second.text(R.id.tv_number).removeSuffix("%")
        // By six seconds a dialog is up and the commit text has changed; about three seconds later
        // the dialog closes and the result opens.
        idle(6000)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("提速中", second.text(R.id.tv_commit))
        idle(3100)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val result = open(next(second)!!.also { assertOpens(FinishActivity::class.java, it, "from_statu" to 2, "number" to percent) })
        assertEquals("网络速度已提升$percent%", result.text(R.id.tv_text))
    }

    /**
     * Counts BannerUpdate events while registered, so the test can check that the result page
     * posts one per visit.
     */
    class Updates {
        var count = 0
        @Subscribe fun on(event: BannerUpdate) { count++ }
    }

    @Test
    fun resultPageStampsItsGuideOncePerHalfHourRecommendsTheNextAndCountsDownToIt() {
        SpUtils.put("isFirstInstallApp", false)
        val names = listOf("lljc", "wljs", "wlcs", "wlzd", "wlaqjc", "fcw", "zqxh", "fpj", "wifibb")
        val titles = listOf("流量检测完成", "网络加速完成", "网络测速完成", "网络诊断完成", "网络安全检测完成",
            "防蹭网检测完成", "信号增强完成", "防破解完成", "WiFi保镖完成")
        val updates = Updates().also { EventBus.getDefault().register(it) }
        try {
            // Each item is visited twice, after ran(29) and after ran(31): under half an hour the
            // stored guide time is left unchanged, and past it the page writes a newer one.
            names.forEachIndexed { i, name ->
                for (minutesAgo in listOf(29L, 31L)) {
                    ran(minutesAgo, name)
                    val stamp = SpUtils.getLong("guide_${name}_time")
                    val page = start<FinishActivity>("from_statu" to i + 1)
                    assertEquals(titles[i], page.text(R.id.tv_common_title))
                    val stored = SpUtils.getLong("guide_${name}_time")
                    if (minutesAgo == 29L) assertEquals(name, stamp, stored) else assertTrue(name, stored > stamp)
                    page.finish()
                }
            }
            // Both visits post an update, whether or not the time was restamped.
            assertEquals(names.size * 2, updates.count)
        } finally {
            EventBus.getDefault().unregister(updates)
        }
        // Every item was just restamped, so nothing is due: the guide block stays hidden and no
        // page follows even after seven seconds.
        val nothingDue = start<FinishActivity>("from_statu" to 7)
        assertEquals(View.GONE, nothingDue.findViewById<View>(R.id.ll_guide_info).visibility)
        idle(7000)
        assertNull(next(nothingDue))

        SpUtils.clear()
        SpUtils.put("isFirstInstallApp", false)
        // From cleared preferences with lljc and wljs just run, the result for from_statu 6
        // recommends the next item and counts down about six seconds before opening it.
        ran(0, "lljc", "wljs")
        val afterFcw = start<FinishActivity>("from_statu" to 6)
        assertEquals("网络测速", afterFcw.text(R.id.tv_title))
        assertTrue(afterFcw.text(R.id.tv_commit).matches(Regex("一键测速\\(\\dS\\)")))
        idle(5900)
        assertNull(next(afterFcw))
        idle(200)
        assertOpens(WlcsActivity::class.java, next(afterFcw))
        assertTrue(afterFcw.isFinishing)

        val leaving = start<FinishActivity>("from_statu" to 3)
        assertEquals("网络诊断", leaving.text(R.id.tv_title))
        idle(3000)
        // Backing out during the countdown finishes the page, and the pending open never fires.
        leaving.onBackPressed()
        idle(4000)
        assertTrue(leaving.isFinishing)
        assertNull(next(leaving))
        // Tapping commit opens at once, here page one with fun_type 3.
        val tapped = start<FinishActivity>("from_statu" to 3)
        tapped.findViewById<View>(R.id.tv_commit).performClick()
        assertOpens(OverallFunActivityOne::class.java, next(tapped), "fun_type" to 3)
    }

    @Test
    fun backFromAFunctionPageReturnsToTheGuideOnlyOnAFirstInstall() {
        val guide = start<GuideActivity>()
        guide.findViewById<View>(R.id.rl_fun1).performClick()
        val page = open(next(guide)!!)
        // When the page was entered from the guide, leaving it finishes without starting anything,
        // even after the progress delay has passed.
        page.findViewById<View>(R.id.rl_waste).performClick()
        assertTrue(page.isFinishing)
        idle(5000)
        assertNull("the guide underneath is reused and the progress stops", next(page))

        guide.finish()
        idle()
        // With no guide underneath and isFirstInstallApp not yet cleared, back opens the guide.
        val alone = start<WlaqjcActivity>()
        alone.onBackPressed()
        assertOpens(GuideActivity::class.java, next(alone))
        assertTrue(alone.isFinishing)

        SpUtils.put("isFirstInstallApp", false)
        val later = start<LljcActivity>()
        later.onBackPressed()
        assertTrue(later.isFinishing)
        assertNull(next(later))
    }

    @Test
    fun guidePickersCountAGuideDueOnlyAfterHalfAnHourInTheirOwnOrder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        // pickGuide, pickGuide(true, 1..5), pickGuideAll, pickGuideSubset, pickGuideForType(1..4), pickNextGuide, count
        fun picks() = mutableListOf<Int>().apply {
            activity.pickGuide { add(it) }
            (1..5).forEach { type -> activity.pickGuide(true, type) { add(it) } }
            activity.pickGuideAll { add(it) }
            activity.pickGuideSubset { add(it) }
            (1..4).forEach { type -> activity.pickGuideForType(type) { add(it) } }
            activity.pickNextGuide { add(it) }
            add(activity.countExpiredGuides())
        }
        // Fourteen values in the order the comment above lists them; the last is
        // countExpiredGuides.
        assertEquals(listOf(1, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 4), picks())
        ran(29, "lljc", "zqxh", "fcw")
        ran(31, "wljs", "fpj")
        // ran(29) and ran(31) straddle the half-hour threshold, and each picker walks the items in
        // its own order, so their answers differ.
        assertEquals(listOf(2, 2, 3, 2, 2, 2, 4, 3, 1, 1, 0, 0, 3, 2), picks())
        ran(0, "wljs", "wlcs", "wlzd", "wlaqjc", "fpj", "wifibb")
        // With six items just run, the general pickers report 0, while pickGuideForType for types
        // 1 to 4 reports 1.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0), picks())
    }
}
