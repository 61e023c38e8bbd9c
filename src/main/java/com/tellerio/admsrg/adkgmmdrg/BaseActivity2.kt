package com.tellerio.admsrg.adkgmmdrg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import common.permission.core.PermissionUtils

/**
 * Base of every screen: sets the layout of [getLayoutId] and calls the hooks a screen overrides,
 * in this order: onPreInit, (layout), initTopBar, initView(Bundle?), initView(), initViews(Bundle?),
 * initViews(), initContent, initListeners, restoreCheckedItems, initData(), initData(Bundle?).
 * Screens read their intent in the initView hooks and use it in initData, so the order matters.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onPreInit()
        setContentView(getLayoutId())
        initTopBar()
        initView(savedInstanceState)
        initView()
        initViews(savedInstanceState)
        initViews()
        initContent(savedInstanceState)
        initListeners(savedInstanceState)
        restoreCheckedItems()
        initData()
        initData(savedInstanceState)
    }

    open fun onPreInit() {}

    open fun initTopBar() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun initContent(savedInstanceState: Bundle?) {}

    open fun initListeners(savedInstanceState: Bundle?) {}

    open fun restoreCheckedItems() {}

    open fun initData() {}

    open fun initData(savedInstanceState: Bundle?) {}

    /** Called by a screen when what it waits for before leaving is ready (the splash). */
    open fun onSplashReady() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
