package com.gm.wifi.omnipotentpsd.ui.home

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.common.core.lib.dialog.SpeedUpDialog
import com.common.core.lib.ext.handleBack
import com.common.core.lib.ext.randomNumber
import com.common.core.lib.ext.runNext
import com.common.core.lib.util.ClickHelper
import com.common.core.lib.util.PrefStore
import com.common.core.lib.util.StatusBarHelper
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import kotlinx.android.synthetic.main.activity_wljs_second.*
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
        PrefStore.save("isFirst", true)
        StatusBarHelper.fitTitleBar(this, rl_waste)
        StatusBarHelper.setDarkText(this, false)
        isFromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        if (PrefStore.getBoolean("isFirstInstallApp", true)) {
            im_back.visibility = View.GONE
        } else {
            im_back.visibility = View.VISIBLE
        }
        ClickHelper.setOnClick(rl_waste, object : ClickHelper.OnViewClickListener {
            override fun onViewClick() {
                onBackPressed()
            }
        })

        // The same value is shown here and passed as the "number" extra to FinishActivity.
        percent = randomNumber(11, 39)
        tv_number.text = "${percent}%"
        ClickHelper.setOnClick(ll_bottom_info, object : ClickHelper.OnViewClickListener {
            override fun onViewClick() {
                // Cancelling first stops onFinish from opening a second dialog after a manual tap.
                countDownTimer?.cancel()
                showSpeedUpDialog()
            }
        })
        startCountDown()
    }

    fun startCountDown() {
        // Six seconds, ticking every second; when it runs out the dialog opens by itself.
        countDownTimer = object : CountDownTimer(6000, 1000) {
            override fun onFinish() {
                showSpeedUpDialog()
            }

            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                // The last tick can arrive with under 1000 ms left, which divides to 0; skipping
                // it keeps the label from showing 0S.
                if (seconds == 0) return
                tv_commit.text = "立即提速(${seconds}S)"
            }

        }.start()
    }

    fun showSpeedUpDialog() {
        tv_commit.text = "提速中"
        SpeedUpDialog(this, 0).apply {
            setOnCompleteListener(object : SpeedUpDialog.OnCompleteListener {
                override fun onComplete() {
                    navigateToFinish()
                }
            })
            show()
        }
    }

    override fun onBackPressed() {
        if (exiting) {
            return
        }
        handleBack()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onFinish from showing the dialog after the activity is destroyed.
        countDownTimer?.cancel()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun navigateToFinish() {
        runNext {
            startActivity<FinishActivity>(
                "from_statu" to 2, "ifFromGuidePage" to isFromGuidePage, "number" to percent.toString()
            )
            exiting = false
            finish()
        }
    }
}
