/*
 * Base activity that sets the subclass layout, locks the screen to portrait, registers itself with
 * ActivityStack, picks the status bar font colour from the "isNight" preference, then runs
 * initData before initView. onDestroy hands the activity to ActivityStack.finishActivity.
 * Subclasses supply the layout id and both init hooks.
 */
package com.gm.wifi.omnipotentpsd.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.ActivityStack
import com.gyf.immersionbar.ImmersionBar

abstract class MRBaseActivity : AppCompatActivity() {
    private val viewCache = mutableMapOf<Int, View>()

    private fun updateStatusBarFont() {
        // Dark status bar text is used when "isNight" is false or unset, and light text otherwise.
        if (!SpUtils.getBoolean("isNight", false)) {
            ImmersionBar.with(this).statusBarDarkFont(true).init()
        } else {
            ImmersionBar.with(this).statusBarDarkFont(false).init()
        }
    }

    /**
     * Open so a subclass can do setup before data and views, as MRBaseVMActivity does.
     */
    open fun init(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        ActivityStack.instance.addActivity(this)
        updateStatusBarFont()
        init(savedInstanceState)
    }

    abstract fun getLayoutId(): Int

    protected abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initView()

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.instance.finishActivity(this)
    }
}
