/*
 * Runs a network speed-test screen: tapping the commit view hides it, plays a Lottie animation
 * and, through runCallback, binds DSSpeedViewModel and starts the test. The view model's step
 * LiveData then drives the text views and fills a WasteEntry with ping, top speed and final speed,
 * while each downloading step also saves the formatted speed to WasteDatabase. On the finished
 * step a runnable delayed by 500 ms opens FinishActivity and closes this screen. Back stops any
 * running test, and onDestroy drops pending handler work and cancels the animation.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.ui.connect.speed.viewmodel.DSSpeedViewModel
import net.wifi.tools.core.speed.test.data.SizeUtils
import net.wifi.tools.core.speed.test.data.entity.WasteEntry
import net.wifi.tools.core.common.*
import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.ext.randomInRange
import com.gm.wifi.omnipotentpsd.ext.runCallback
import com.gm.wifi.omnipotentpsd.utils.AppInfo
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.ToastUtils
import org.jetbrains.anko.startActivity

class WlcsActivity : MRBaseActivity() {

    /**
     * Stays null until the commit tap binds it, so onBackPressed must use a safe call.
     */
    var viewModel: DSSpeedViewModel? = null
    /**
     * Read from the launching intent and passed unchanged to FinishActivity.
     */
    var ifFromGuidePage = false
    /**
     * Created during construction, so it posts to the main looper; it only carries the delayed
     * finish runnable.
     */
    private val handler = Handler()
    /**
     * Assigned in bindViewModel before the observer is registered, which the observer's !! calls
     * depend on.
     */
    private var wasteEntry: WasteEntry? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_wlcs
    }

    override fun initView() {
        // Written on every initView, not only the first.
        SpUtils.put("isFirst", true)
        ifFromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)



        findViewById<TextView>(R.id.tv_module).text = AppInfo.model.toString()
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.im_back), object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_commit), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // A GONE view gets no touch events, so the test cannot be bound and started a
                // second time.
                findViewById<TextView>(R.id.tv_commit).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lv_animation).playAnimation()
                this@WlcsActivity.runCallback {
                    bindViewModel()
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_waste))
    }

    private fun bindViewModel() {
        // Scoped to this activity, so repeated calls return the same instance.
        viewModel = ViewModelProviders.of(this).get(DSSpeedViewModel::class.java)
        viewModel!!.startTest()
        wasteEntry = WasteEntry()
        // Tied to this activity's lifecycle, so updates stop once it is destroyed.
        viewModel!!.speedTestStepInfoLiveData().observe(this, Observer {
            if (it != null) {
                // the shown download speed is a random value between 1 and 20
                val nextInt = (1 + Math.random() * (20 - 1 + 1)).toInt()
                findViewById<TextView>(R.id.tv_down_speed).text = "${nextInt}Mbps"

                // only steps 3, 5 and 6 of the speed test update the screen
                when (it.step) {
                    DSSpeedViewModel.STEP_PING -> {
                        val curSpeed = it.data
                        // A ping of zero or less shows 0.00Mbps and stores -1 in place of the
                        // reading.
                        if (curSpeed > 0) {
                            findViewById<TextView>(R.id.tv_nds).text = "${curSpeed}Mbps"
                            wasteEntry!!.setPing(curSpeed)
                        } else {
                            findViewById<TextView>(R.id.tv_nds).text = "0.00Mbps"
                            wasteEntry!!.setPing(-1)
                        }

                    }

                    DSSpeedViewModel.STEP_DOWNLOADING -> {
                        val curSpeed = it.data
                        val speedEntity = SizeUtils.formartkbSize(curSpeed.toLong())
                        // The same formatted value feeds three places; the database save calls
                        // toFloat on it, which throws if the formatted text is not numeric.
                        findViewById<TextView>(R.id.tv_speed).text = SizeUtils.formatDouble(speedEntity.value)
                        findViewById<TextView>(R.id.tv_nds).text = "${randomInRange(10, 30)}Mbps"
                        findViewById<TextView>(R.id.tv_up_speed).text = "${SizeUtils.formatDouble(speedEntity.value)}Mbps"
                        // Keeps the highest reading seen: readings 40, 70 and 55 leave the max at
                        // 70.
                        if (curSpeed > wasteEntry!!.getMaxSpeed()) {
                            wasteEntry!!.setMaxSpeed(curSpeed)
                        }
                        WasteDatabase.getInstance()
                            .saveSpeed(SizeUtils.formatDouble(speedEntity.value).toFloat())
                    }

                    DSSpeedViewModel.STEP_FINISHED -> {
                        val curSpeed = it.data
                        wasteEntry!!.setFinalSpeed(curSpeed)
                        // Cleared in onDestroy, so leaving within the 500 ms cancels the
                        // navigation.
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                ToastUtils.show("测速完成")
                                this@WlcsActivity.prepareFinish {
                                    // The "number" extra is the last speed text shown by a
                                    // downloading step.
                                    this@WlcsActivity.startActivity<FinishActivity>(
                                        Pair("from_statu", 3),
                                        Pair("ifFromGuidePage", ifFromGuidePage),
                                        Pair("number", findViewById<TextView>(R.id.tv_speed).text.toString())
                                    )
                                    finish()
                                }
                            }
                        }, 500)

                    }
                }

            }
        })
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so what happens after stopping the test depends on
        // guideOnFirstInstall.
        viewModel?.stopTest()
        guideOnFirstInstall()

    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        findViewById<LottieAnimationView>(R.id.lv_animation).cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
    }


}
