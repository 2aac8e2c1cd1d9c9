/*
 * Base fragment that inflates a subclass layout, sets the status bar font from "isNight" on each
 * resume, and lazily runs initData then initView. The load happens the first time the fragment is
 * resumed while not hidden, or when it is shown after resuming hidden. isDataLoaded allows one
 * load per view, and onDestroyView resets it so a recreated view loads again.
 */
package com.gm.wifi.omnipotentpsd.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gyf.immersionbar.ImmersionBar

abstract class MRBaseFragment : Fragment() {
    private val viewCache = mutableMapOf<Int, View>()

    var isDataLoaded = false

    /**
     * 这部分逻辑交给 initData() 和 initView() 去自主定义完成
     *
     * 我们只负责在什么时候调用就好
     */
    open protected fun lazyLoad() {
        initData()
        initView()
    }

    abstract fun initView()

    abstract fun initData()

    protected abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDataLoaded = false
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        if (!SpUtils.getBoolean("isNight", false)) {
            ImmersionBar.with(this).statusBarDarkFont(true).init()
        } else {
            ImmersionBar.with(this).statusBarDarkFont(false).init()
        }
        // 懒加载逻辑
        if (!isDataLoaded && !isHidden) {
            // 保证只有第一次执行初始化数据这个方法
            // 还有一个界面隐藏时不用加载数据
            lazyLoad()
            isDataLoaded = true
        }
    }

    /**
     * A fragment added or restored hidden gets no onResume when show() makes it visible, so its
     * first load runs here instead.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // isResumed keeps a show() before resume from loading early; onResume then does the load,
        // and the flag prevents a second run.
        if (!hidden && !isDataLoaded && isResumed) {
            lazyLoad()
            isDataLoaded = true
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
