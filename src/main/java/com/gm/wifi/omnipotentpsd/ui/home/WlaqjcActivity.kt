/*
 * Runs a timed sequence over five check items, marking them complete one at a time, then moves on
 * to FinishActivity. initView fills beans, wires the RecyclerView to the adapter and starts the
 * countdown. Each onTick turns the remaining time into an item index, so rows complete in list
 * order. When the countdown ends, FinishActivity is started inside prepareFinish, with a status
 * code and whether this screen was reached from the guide page.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.adapter.OverallFunTwoAdapter
import com.gm.wifi.omnipotentpsd.bean.CustomBean
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.ext.runCallback
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper

import org.jetbrains.anko.startActivity

class WlaqjcActivity : MRBaseActivity() {

    /**
     * Kept so onDestroy can cancel the countdown that startCountdown creates.
     */
    private var timer: CountDownTimer? = null

    /**
     * Read from the launching intent in initView and passed on to FinishActivity under the same
     * key.
     */
    var fromGuidePage: Boolean = false
        private set
    private var adapter = OverallFunTwoAdapter(this)
    /**
     * List order is completion order, and the countdown length depends on its size, so it must be
     * filled before startCountdown runs.
     */
    val beans: MutableList<CustomBean> = mutableListOf()

    /**
     * Serves both as the tick interval and as the time given to each item.
     */
    val durationMillis = 800L

    // Marks one check item as complete per tick, then moves on when the countdown ends
    private fun startCountdown() {
        // One extra interval beyond the item count: five items give 4800 ms, and the immediate
        // first tick computes 4799 / 800 = 5, which is not below 5, so nothing is marked until
        // 4000 ms remain.
        timer = object : CountDownTimer((beans.size + 1) * durationMillis, durationMillis) {
            override fun onFinish() {
                // The next screen is started and this one finished only from inside the
                // prepareFinish block.
                this@WlaqjcActivity.prepareFinish {
                    startActivity<FinishActivity>(
                        "from_statu" to 5,
                        "ifFromGuidePage" to fromGuidePage
                    )
                    finish()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Items complete in list order: the index rises as fewer whole intervals remain.
                // With five items and 4000 ms left, 3999 / 800 = 4, so curPos = 5 - 4 - 1 = 0.
                if (beans.size > ((millisUntilFinished - 1) / durationMillis).toInt()) {
                    val curPos = beans.size - ((millisUntilFinished - 1) / durationMillis).toInt() - 1
                    if (curPos < beans.size) {
                        // A repeated tick on the same index only sets the flag again and redraws
                        // that row.
                        beans[curPos].isComplete = true
                        adapter.notifyItemChanged(curPos)
                        findViewById<RecyclerView>(R.id.rc_list).smoothScrollToPosition(curPos)
                    }
                }
            }
        }
        timer?.start()
    }

    override fun getLayoutId(): Int = R.layout.activity_wlaqjc

    override fun initView() {
        // Stores true under "isFirst" each time this screen is set up.
        SpUtils.put("isFirst", true)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)

        beans.add(CustomBean("检测DNS是否正常", false))
        beans.add(CustomBean("检测是否收到ARP攻击", false))
        beans.add(CustomBean("检测虚假WiFi", false))
        beans.add(CustomBean("检测WiFi加密方式是否正常", false))
        beans.add(CustomBean("检测WPS是否正常", false))
        findViewById<RecyclerView>(R.id.rc_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_list).adapter = adapter
        // With no item animator, notifyItemChanged redraws a row without the change animation.
        findViewById<RecyclerView>(R.id.rc_list).itemAnimator = null
        adapter.setList(beans)
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.im_back), object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // Started after beans and the adapter are set, since both the length and the tick indexes
        // read beans.size.
        startCountdown()

        // Calls runCallback on the main thread one second after setup.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000L)
            this@WlaqjcActivity.runCallback {}
        }
    }

    override fun initData(bundle: Bundle?) {
        StatusBarHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_waste))
    }

    /**
     * super is not called, so going back is handled only by guideOnFirstInstall.
     */
    override fun onBackPressed() {
        guideOnFirstInstall()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks and onFinish once the activity is destroyed.
        timer?.cancel()
    }

    override fun onPause() {
        super.onPause()
    }
}
