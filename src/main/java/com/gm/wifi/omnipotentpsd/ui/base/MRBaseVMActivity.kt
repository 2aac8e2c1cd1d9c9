/*
 * Activity base that builds its view model and registers observers before initData and initView
 * run, so both can use viewModel.
 */
package com.gm.wifi.omnipotentpsd.ui.base

import android.os.Bundle
import android.view.View
import com.gm.wifi.omnipotentpsd.vm.base.BaseViewModel

abstract class MRBaseVMActivity<VM : BaseViewModel> : MRBaseActivity() {
    private val vmViewCache = mutableMapOf<Int, View>()
    lateinit var viewModel: VM

    override fun init(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        observeViewModel()
        super.init(savedInstanceState)
    }

    protected abstract fun createViewModel(): VM

    protected abstract fun observeViewModel()

}
