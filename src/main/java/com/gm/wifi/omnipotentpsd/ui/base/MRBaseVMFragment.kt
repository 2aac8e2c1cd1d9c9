/*
 * Fragment base that creates its view model and registers observers at the start of each lazy
 * load, before initData and initView, so a recreated view calls createViewModel again.
 */
package com.gm.wifi.omnipotentpsd.ui.base

import android.view.View
import com.gm.wifi.omnipotentpsd.vm.base.BaseViewModel

abstract class MRBaseVMFragment<VM : BaseViewModel> : MRBaseFragment() {
    private val vmViewCache = mutableMapOf<Int, View>()
    lateinit var viewModel: VM

    override fun lazyLoad() {
        viewModel = createViewModel()
        observeViewModel()
        super.lazyLoad()
    }

    protected abstract fun observeViewModel()

    protected abstract fun createViewModel(): VM

    override fun clearViewCache() {
        vmViewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
