// Stand-in for SmartRefreshLayout's OnRefreshListener (com.scwang.smartrefresh.layout.listener; no registry serves
// this library).
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

/** Called when the user pulls the list down from its top. */
interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
