/*
 * Runs a timed, simulated optimisation screen for one of two functions chosen by the "fun_type"
 * extra, then hands off to FinishActivity. initView fills customBeans with four step labels and
 * binds them to the list. It sets the percentage animation's length and starts a CountDownTimer,
 * both sized from stepDuration and the item count. Each timer tick marks the next row complete in
 * the shared customBeans list. onFinish forwards a status code and the guide-page flag to
 * FinishActivity and closes this screen, while onDestroy cancels the timer.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.ext.runCallback
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.airbnb.lottie.LottieAnimationView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.adapter.OverallFunTwoAdapter
import com.gm.wifi.omnipotentpsd.bean.CustomBean
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.view.NumberAnimTextView
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

class OverallFunActivityTwo : MRBaseActivity()
{
    var isFromGuidePage = false
    var funType = 0

    // 倒计时
    private var countDownTimer: CountDownTimer? = null
    private val adapter = OverallFunTwoAdapter(this)
    val customBeans: MutableList<CustomBean> = mutableListOf()
    /**
     * Length of one step in milliseconds; it sets both the percentage animation length and the
     * timer's tick interval, so the two stay in step.
     */
    var stepDuration: Long = 800

    override fun getLayoutId(): Int
    {
        return R.layout.activity_overall_fun_two
    }

    override fun initView()
    {
        // Stores both flags as true through SpUtils every time the view is set up, before the
        // extras are read.
        SpUtils.put("isFirst", true)
        SpUtils.put("isGuide", true)
        // A missing "fun_type" extra defaults to 1, the signal-boost branch.
        funType = intent.getIntExtra("fun_type", 1)
        isFromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        // Only 1 and 2 have branches; any other value leaves customBeans empty and keeps the
        // layout's own title, tip and animation.
        when (funType)
        {
            1 ->
            {
                //信号增强
                findViewById<ImageView>(R.id.im_center)
                    .visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title)
                    .text = "信号增强"
                findViewById<TextView>(R.id.tv_tip)
                    .text = "网络信号增强中…"
                findViewById<LottieAnimationView>(R.id.lv_animation)
                    .imageAssetsFolder = "ddwifi/activity_zqxh/images"
                findViewById<LottieAnimationView>(R.id.lv_animation)
                    .setAnimation("ddwifi/activity_zqxh/data.json")
                customBeans.add(CustomBean("内置天线调节", false))
                customBeans.add(CustomBean("直放站系统优化", false))
                customBeans.add(CustomBean("弱信号弥补", false))
                customBeans.add(CustomBean("VPN信号增强", false))
                MobclickAgent.onEvent(this, "bdcs_course")
            }
            2 ->
            {
                //WiFi保镖
                findViewById<ImageView>(R.id.im_center)
                    .visibility = View.GONE
                findViewById<TextView>(R.id.tv_title)
                    .text = "WiFi保镖"
                findViewById<TextView>(R.id.tv_tip)
                    .text = "WiFi加固优化中…"
                findViewById<LottieAnimationView>(R.id.lv_animation)
                    .imageAssetsFolder = "ddwifi/activity_wifibb/images"
                findViewById<LottieAnimationView>(R.id.lv_animation)
                    .setAnimation("ddwifi/activity_wifibb/data.json")
                customBeans.add(CustomBean("WiFi密码安全", false))
                customBeans.add(CustomBean("链路节点加固", false))
                customBeans.add(CustomBean("网络支付安全", false))
                customBeans.add(CustomBean("隐私泄露保护", false))
                MobclickAgent.onEvent(this, "dcjc_course")
            }
        }
        findViewById<RecyclerView>(R.id.rc_list)
            .layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_list)
            .adapter = adapter
        // Clearing the item animator makes notifyItemChanged rebind a row at once rather than
        // crossfade it.
        findViewById<RecyclerView>(R.id.rc_list)
            .itemAnimator = null
        // The timer later sets isComplete on customBeans entries and notifies by index, so row
        // positions must match the order added above.
        adapter.setList(customBeans)
        // Total length is one step more than the item count, matching the timer; with 4 items and
        // 800 ms that is 4000 ms for 0 to 100%.
        findViewById<NumberAnimTextView>(R.id.tv_speedup)
            .duration = stepDuration * (customBeans.size + 1)
        findViewById<NumberAnimTextView>(R.id.tv_speedup)
            .setNumberString("0", "100")
        findViewById<NumberAnimTextView>(R.id.tv_speedup)
            .setPostfixString("%")
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.im_back), object : ClickUtils
        .OnClickListener
        {
            override fun onClick()
            {
                finish()
            }
        })
        //开始模拟加速进度
        startCountDown()
        // After one second, calls runCallback on the main thread with an empty block; GlobalScope
        // ties this coroutine to no lifecycle.
        GlobalScope.launch(Dispatchers.Main)
        {
            delay(1000)
            this@OverallFunActivityTwo.runCallback()
            {
            }
        }
    }

    fun startCountDown()
    {
        // With 4 items ticks come about every 800 ms over 4000 ms, so the extra step gives the
        // empty first tick before rows complete one per tick.
        countDownTimer = object : CountDownTimer(stepDuration * (customBeans.size + 1), stepDuration)
        {
            override fun onTick(millisUntilFinished: Long)
            {
                // Whole steps left ((millisUntilFinished - 1) / stepDuration) must drop below the
                // item count before any row completes, so the first tick completes nothing. E.g. 4
                // items with 2500 ms left gives 3 steps left, so index 0.
                if (customBeans.size > ((millisUntilFinished - 1) / stepDuration).toInt())
                {
                    // Steps left counted from the end pick the row: 3199 ms left gives 3, so index
                    // 0, and 799 ms gives 0, so index 3, the last row.
                    val index = customBeans.size - ((millisUntilFinished - 1) / stepDuration).toInt() - 1
                    if (index < customBeans.size)
                    {
                        customBeans[index].isComplete = true
                        adapter.notifyItemChanged(index)
                        findViewById<RecyclerView>(R.id.rc_list).smoothScrollToPosition(index)
                    }
                }
            }

            override fun onFinish()
            {
                // Status code passed to FinishActivity: 7 for type 1, 9 for type 2, 1 for anything
                // else.
                val fromStatu = when (funType)
                {
                    1 ->
                    {
                        7
                    }
                    2 ->
                    {
                        9
                    }
                    else ->
                    {
                        1
                    }
                }
                this@OverallFunActivityTwo.prepareFinish()
                {
                    // Starts FinishActivity with "from_statu" and "ifFromGuidePage" as intent
                    // extras, so the guide flag read in initView is passed on under the same key.
                    AnkoInternals.internalStartActivity(
                        this@OverallFunActivityTwo,
                        FinishActivity::class.java, arrayOf(
                            "from_statu" to fromStatu,
                            "ifFromGuidePage" to isFromGuidePage
                        )
                    )
                    finish()
                }
            }
        }
        countDownTimer?.start()
    }

    override fun initData(bundle: Bundle?)
    {
        // Fits the rl_waste header to the status bar using StatusBarHelper.
        StatusBarHelper.fitTopView(
            this, findViewById<RelativeLayout>(R.id.rl_waste)
        )
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Cancelling stops any pending ticks and onFinish, so FinishActivity is not started after
        // this screen is destroyed.
        countDownTimer?.cancel()
    }

    override fun onPause()
    {
        // Only delegates; the countdown keeps running while the screen is paused.
        super.onPause()
    }
}
