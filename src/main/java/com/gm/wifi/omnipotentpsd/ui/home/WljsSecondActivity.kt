/*
 * Shows a percentage from randomInRange(11, 39) and counts down six seconds on the commit button
 * before opening SpeedUpDialog. Tapping the bottom info row cancels the countdown and opens the
 * dialog at once. When the dialog reports completion, navigateToFinish starts FinishActivity with
 * from_statu 2, the forwarded ifFromGuidePage flag and the percentage as a string. The exiting
 * flag blocks back presses while prepareFinish is running.
 */
package com.gm.wifi.omnipotentpsd.ui.home

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.common.core.lib.dialog.SpeedUpDialog
import com.gm.wifi.omnipotentpsd.ext.guideOnFirstInstall
import com.gm.wifi.omnipotentpsd.ext.randomInRange
import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import kotlinx.android.synthetic.main.activity_wljs_second.*
import quabenia.app.module.core.ui.wifi.scan.OnCompleteListener
import org.jetbrains.anko.startActivity

class WljsSecondActivity : MRBaseActivity() {
    private var countDownTimer: CountDownTimer? = null
    private var exiting = false
    private var percent = 0
    var isFromGuidePage = false
        private set

    override fun getLayoutId(): Int = R.layout.activity_wljs_second
    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        StatusBarHelper.fitTopView(this, rl_waste)
        StatusBarHelper.setDarkText(this, false)
        isFromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        if (SpUtils.getBoolean("isFirstInstallApp", true)) {
            im_back.visibility = View.GONE
        } else {
            im_back.visibility = View.VISIBLE
        }
        ClickUtils.setOnClick(rl_waste, object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })

        // The value is kept in a field because navigateToFinish passes the same number on as the
        // number extra.
        percent = randomInRange(11, 39)
        tv_number.text = "${percent}%"
        ClickUtils.setOnClick(ll_bottom_info, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Cancelling first stops onFinish from opening a second dialog after the tap.
                countDownTimer?.cancel()
                showSpeedUpDialog()
            }
        })
        startCountDown()
    }

    fun startCountDown() {
        // The timer runs for 6000 ms with 1000 ms ticks. Integer division drops the remainder, so
        // a tick at 5999 ms shows 5S.
        countDownTimer = object : CountDownTimer(6000, 1000) {
            override fun onFinish() {
                showSpeedUpDialog()
            }

            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                // A tick with under one second left would read 0S, so the label is left unchanged
                // and onFinish replaces it.
                if (seconds == 0) return
                tv_commit.text = "立即提速(${seconds}S)"
            }

        }.start()
    }

    fun showSpeedUpDialog() {
        // The label is replaced on both paths, the finished timer and the tap.
        tv_commit.text = "提速中"
        SpeedUpDialog(this, 0).apply {
            setOnCompleteListener(object : OnCompleteListener {
                override fun onComplete() {
                    navigateToFinish()
                }
            })
            show()
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored while navigateToFinish waits on prepareFinish.
        if (exiting) {
            return
        }
        guideOnFirstInstall()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from opening the dialog after the activity is destroyed.
        countDownTimer?.cancel()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun navigateToFinish() {
        // The callback clears this again just before finish().
        exiting = true
        prepareFinish {
            startActivity<FinishActivity>(
                "from_statu" to 2, "ifFromGuidePage" to isFromGuidePage, "number" to percent.toString()
            )
            exiting = false
            finish()
        }
    }
}
