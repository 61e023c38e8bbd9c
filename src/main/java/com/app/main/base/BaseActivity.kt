package com.app.main.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2

/**
 * A screen with a view model: after the hooks of [BaseActivity2] it creates [viewModel], lets the
 * screen observe it, then calls [onDataReady].
 */
abstract class BaseActivity<VM : ViewModel> : BaseActivity2() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun observeViewModel() {}

    open fun onDataReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        observeViewModel()
        onDataReady()
    }
}
