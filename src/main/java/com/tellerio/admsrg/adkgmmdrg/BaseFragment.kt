package com.tellerio.admsrg.adkgmmdrg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tab fragments. Once the view of [getLayoutId] exists: initViews, initView,
 * bindViews, initScheduleData, initData, loadData. Each time the fragment is shown (resumed while
 * not hidden, or un-hidden by its activity): refreshData, onRefresh.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initView()
        bindViews()
        initScheduleData()
        initData()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) onShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) onShown()
    }

    private fun onShown() {
        refreshData()
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun initViews() {}

    open fun initView() {}

    open fun bindViews() {}

    open fun initScheduleData() {}

    open fun initData() {}

    open fun loadData() {}

    open fun refreshData() {}

    open fun onRefresh() {}

    /** Drops the views a fragment looked up and kept. */
    open fun clearViewCache() {}
}
