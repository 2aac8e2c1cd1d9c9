/*
 * Drives the splash-to-guide flow, the tools tab, the home banner and tips, and tab switching and
 * restoration of MainActivityMR. Stored run times set through ran decide which items count as
 * done, which one is recommended and which texts appear. The tests check views by resolving
 * numbered ids at runtime and compare backgrounds by their drawable constant state. Posting
 * BannerUpdate on EventBus must make both the home and tools screens re-read those times without a
 * restart.
 */
package com.gm.wifi.omnipotentpsd.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.adapter.BannerImageAdapter.BannerViewHolder
import com.gm.wifi.omnipotentpsd.bean.BannerUpdate
import com.gm.wifi.omnipotentpsd.ui.MainActivityMR
import com.gm.wifi.omnipotentpsd.ui.connect.NewWiFiFragmentDS
import com.gm.wifi.omnipotentpsd.ui.guide.GuideActivity
import com.gm.wifi.omnipotentpsd.ui.home.LljcActivity
import com.gm.wifi.omnipotentpsd.ui.home.OverallFunActivityOne
import com.gm.wifi.omnipotentpsd.ui.home.OverallFunActivityTwo
import com.gm.wifi.omnipotentpsd.ui.home.WlaqjcActivity
import com.gm.wifi.omnipotentpsd.ui.home.WlcsActivity
import com.gm.wifi.omnipotentpsd.ui.home.WljsFirstActivity
import com.gm.wifi.omnipotentpsd.ui.splash.SplashActivity
import com.gm.wifi.omnipotentpsd.ui.tools.ToolsFragment
import common.base.module.app.agreement.AgreementStore
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {

    @Before
    fun setUp() = freshAppState()

    @After
    fun tearDown() = closeAll()

    /** The ids name1..name4 (name with # for the number), e.g. "im_hot#". */
    private fun View.ids(name: String) = (1..4).map { resources.getIdentifier(name.replace("#", "$it"), "id", context.packageName) }
    /**
     * One flag per numbered view, for numbers 1 to 4 in order, telling whether each view is shown.
     */
    private fun View.allShown(name: String) = ids(name).map { shown(it) }
    /**
     * Compares ConstantState because two loads of one resource are distinct Drawable objects that
     * share it; a view with no background gives false.
     */
    private fun View.drawnWith(id: Int) = background?.constantState == resources.getDrawable(id, null).constantState

    /** The intent opens page.first with fun_type page.second (0: none). */
    private fun assertOpensPage(intent: Intent?, page: Pair<Class<*>, Int>) {
        assertOpens(page.first, intent)
        // getIntExtra falls back to 0, so a page.second of 0 also matches an intent with no
        // fun_type.
        assertEquals(page.second, intent!!.getIntExtra("fun_type", 0))
    }

    @Test
    fun firstInstallGuideShowsDueItemsHighlightsTheRecommendedOneAndOpensEach() {
        // With the agreement accepted, the splash is expected to open the guide within four
        // seconds.
        AgreementStore.setAccepted(true)
        ran(0, "fcw", "wifibb")
        ran(31, "zqxh")
        val splash = start<SplashActivity>()
        idle(4000)
        val guide = open(next(splash)!!.also { assertOpens(GuideActivity::class.java, it) })
        val root = guide.window.decorView
        // fcw and wifibb were just run, while zqxh (31 minutes back) and fpj (never run) are due,
        // giving two items.
        assertEquals("2项", guide.text(R.id.tv_number))
        assertEquals(listOf(false, true, true, false), root.allShown("tv_fun#_commit"))
        assertEquals(listOf(true, false, false, true), root.allShown("im_fun#_complete"))
        val items = root.ids("rl_fun#").map { guide.findViewById<View>(it) }
        // Only the second item, the recommended one, drops its background and shows its lv_bg view
        // instead.
        assertEquals(listOf(true, false, true, true), items.map { it.background != null })
        assertEquals(listOf(false, true, false, false), root.allShown("lv_bg#"))

        val pages = listOf(OverallFunActivityOne::class.java to 1, OverallFunActivityTwo::class.java to 1,
            OverallFunActivityOne::class.java to 2, OverallFunActivityTwo::class.java to 2)
        items.forEachIndexed { i, item ->
            item.performClick()
            // Each click must carry ifFromGuidePage and reach the expected class and fun_type.
            assertOpensPage(next(guide)!!.also { assertTrue(it.getBooleanExtra("ifFromGuidePage", false)) }, pages[i])
        }
        guide.onBackPressed()
        // Back from the guide returns to the main screen with FLAG_ACTIVITY_CLEAR_TOP set, and the
        // guide finishes.
        assertTrue(next(guide)!!.also { assertOpens(MainActivityMR::class.java, it) }.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(guide.isFinishing)

        ran(0, "zqxh", "fpj")
        // Once zqxh and fpj are also just run, nothing is due, so the guide forwards to the main
        // screen at once and finishes.
        val nothingDue = start<GuideActivity>()
        assertOpens(MainActivityMR::class.java, next(nothingDue))
        assertTrue(nothingDue.isFinishing)
    }

    @Test
    fun toolsTabFollowsTheStoredTimesHighlightsTheRecommendedToolAndRefreshesOnBannerUpdate() {
        ran(0, "zqxh", "wlcs")
        ran(31, "wlaqjc")
        val main = start<MainActivityMR>()
        // idle lets the tab's fragment transaction run before the ToolsFragment is looked up.
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        val tools = main.supportFragmentManager.fragments.filterIsInstance<ToolsFragment>().single().requireView()
        val buttons = listOf(R.id.tv_xhzq_commit, R.id.tv_fcw_commit, R.id.tv_wlaqjc_commit, R.id.tv_wlcs_commit).map { tools.findViewById<TextView>(it) }
        // Buttons for tools just run (tv_xhzq, tv_wlcs) read differently from the due ones (fcw
        // never run, wlaqjc 31 minutes back), and only the due ones use bg_tool_btn_highlight.
        assertEquals(listOf("再次增强", "立即阻止", "立即检测", "再次检测"), buttons.map { it.text.toString() })
        assertEquals(listOf(false, true, true, false), buttons.map { it.drawnWith(R.drawable.bg_tool_btn_highlight) })
        assertEquals("已增强信号", tools.text(R.id.tv_xhzq_tip))
        assertTrue(tools.text(R.id.tv_fcw_tip).matches(Regex("发现了\\d+台不明设备连接")))
        assertEquals("发现网络存在严重安全隐患", tools.text(R.id.tv_wlaqjc_tip))
        assertTrue(tools.text(R.id.tv_wlcs_tip).matches(Regex("网络领先全国\\d+%的网友")))
        // Two tools are due, yet only one hot marker shows, in the second slot.
        assertEquals(listOf(false, true, false, false), tools.allShown("im_hot#"))
        val pages = listOf(OverallFunActivityTwo::class.java to 1, OverallFunActivityOne::class.java to 1,
            WlaqjcActivity::class.java to 0, WlcsActivity::class.java to 0)
        buttons.forEachIndexed { i, button ->
            button.performClick()
            assertOpensPage(next(main), pages[i])
        }

        // After fcw is stamped as just run and a BannerUpdate is posted, its texts switch and the
        // hot marker moves to the third slot without rebuilding the view.
        ran(0, "fcw")
        EventBus.getDefault().post(BannerUpdate(0))
        assertEquals("立即优化", tools.text(R.id.tv_fcw_commit))
        assertEquals("当前未检测到蹭网设备", tools.text(R.id.tv_fcw_tip))
        assertEquals(listOf(false, false, true, false), tools.allShown("im_hot#"))

        // A recreated view subscribes again and follows the next update.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<ToolsFragment>().single()
        // Detach and attach with commitNow rebuild the fragment's view synchronously, which is why
        // the later read goes through fragment.requireView() and not the old tools view.
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        ran(31, "fcw")
        EventBus.getDefault().post(BannerUpdate(0))
        assertEquals("立即阻止", fragment.requireView().text(R.id.tv_fcw_commit))
    }

    @Test
    fun homeBannerCardsAndTipsFollowTheStoredTimesAndCardsOpenTheirPages() {
        ran(0, "lljc", "fcw", "wifibb")
        ran(31, "wljs")
        val main = start<MainActivityMR>()
        val home = main.supportFragmentManager.findFragmentByTag("homeFragment") as NewWiFiFragmentDS
        val root = home.requireView()
        val banner = home.banner!!
        // Jumps the banner without animation to position type, idles for layout, then takes the
        // holder bound at that adapter position from ViewPager2's inner RecyclerView.
        fun card(type: Int): BannerViewHolder {
            banner.setCurrentItem(type, false)
            idle()
            return (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(type) as BannerViewHolder
        }
        val tips = listOf("流量检测保护中", "发现有更强的信号节点", "暂无异常蹭网设备", "发现\\d+个应用在后台占用网络", "WiFi保镖已开启")
        val pages = listOf(LljcActivity::class.java to 0, OverallFunActivityTwo::class.java to 1,
            OverallFunActivityOne::class.java to 1, WljsFirstActivity::class.java to 0, OverallFunActivityTwo::class.java to 2)
        for (type in 1..5) {
            val card = card(type)
            // With lljc, fcw and wifibb just run, cards 1, 3 and 5 are the done ones: no finger
            // prompt, and the after background.
            val done = type % 2 == 1
            assertTrue(card.tvTip.text.toString().matches(Regex(tips[type - 1])))
            assertEquals(!done, card.lvFingerCommit.visibility == View.VISIBLE)
            assertTrue(card.llInfo.drawnWith(if (done) R.mipmap.banner_bg_after else R.mipmap.banner_bg_before))
            card.lvCommit.performClick()
            assertOpensPage(next(main), pages[type - 1])
        }

        val tipIds = listOf(R.id.tv_tip_fcbh, R.id.tv_tip_wlcs, R.id.tv_tip_fpj, R.id.tv_tip_lljk, R.id.tv_tip_wlzd, R.id.tv_tip_wifibb)
        assertEquals(listOf("无异常", "未测速", "网络被攻击多次", "避免异常消耗", "待评估", "保护中…"), tipIds.map { root.text(it) })
        assertFalse(root.shown(R.id.rl_scroll_showinfo))
        // The sticky bar stays hidden until the scroll view is pushed far down; its title then
        // matches card 2's tip, the first card not done.
        root.findViewById<NestedScrollView>(R.id.nestedscrollview).scrollTo(0, 100_000)
        idle()
        val bar = root.findViewById<View>(R.id.rl_scroll_showinfo)
        assertTrue(bar.visibility == View.VISIBLE)
        assertEquals(listOf("发现有更强的信号节点", "开启后，刷视频更顺畅", "立即增强"),
            listOf(R.id.tv_title, R.id.tv_subtitle, R.id.tv_commit).map { bar.text(it) })

        // Stamping fcw 31 minutes back and posting BannerUpdate turns both the fcw tip and card 3
        // back to their warning state, with the finger prompt shown.
        ran(31, "fcw")
        EventBus.getDefault().post(BannerUpdate(0))
        idle()
        assertEquals("发现多个蹭网设备", root.text(R.id.tv_tip_fcbh))
        assertEquals("警告:异常蹭网设备", card(3).tvTip.text.toString())
        assertEquals(View.VISIBLE, card(3).lvFingerCommit.visibility)
    }

    @Test
    fun mainTabsShowOneFragmentAtATimeAndBackTwiceExits() {
        val main = start<MainActivityMR>()
        // The first tab starts with blue_primary and the second with gray_text_color; each switch
        // swaps them.
        val colors = listOf(R.color.blue_primary, R.color.gray_text_color).map { main.getColor(it) }
        val tabs = listOf(R.id.tv_one, R.id.tv_two).map { main.findViewById<TextView>(it) }
        val home = main.supportFragmentManager.findFragmentByTag("homeFragment")!!
        assertEquals(colors, tabs.map { it.currentTextColor })

        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        val tools = main.supportFragmentManager.fragments.filterIsInstance<ToolsFragment>().single()
        assertEquals(listOf(true, false), listOf(home.isHidden, tools.isHidden))
        assertEquals(colors.reversed(), tabs.map { it.currentTextColor })

        main.findViewById<View>(R.id.ll_one).performClick()
        idle()
        assertEquals(listOf(false, true), listOf(home.isHidden, tools.isHidden))
        assertEquals(colors, tabs.map { it.currentTextColor })
        // Switching back shows the existing fragments instead of adding new ones, so exactly two
        // tab fragments exist.
        assertEquals(2, main.supportFragmentManager.fragments.count { it is NewWiFiFragmentDS || it is ToolsFragment })

        // The first back only shows a toast and keeps the activity; the second back finishes it.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRestoredMainKeepsOneFragmentPerTabAndLoadsTheHiddenHomeTabOnceShown() {
        // The saved state has the tools tab selected, so the restored activity must keep the
        // existing home fragment hidden instead of adding a second one.
        val saved = Robolectric.buildActivity(MainActivityMR::class.java).setup()
        saved.get().findViewById<View>(R.id.ll_two).performClick()
        idle()
        val state = Bundle()
        saved.saveInstanceState(state).pause().stop().destroy()
        val controller = Robolectric.buildActivity(MainActivityMR::class.java).setup(state)
        val main = controller.get()
        idle()
        val tabs = main.supportFragmentManager.fragments.filter { it is NewWiFiFragmentDS || it is ToolsFragment }
        assertEquals(listOf(true, false), tabs.map { it.isHidden })
        main.findViewById<View>(R.id.ll_one).performClick()
        idle()
        val home = main.supportFragmentManager.findFragmentByTag("homeFragment")!!
        // The home list's adapter must be set once the tab is shown, even though the fragment was
        // restored hidden.
        assertNotNull(home.requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).adapter)
        controller.pause().stop().destroy()
    }
}
