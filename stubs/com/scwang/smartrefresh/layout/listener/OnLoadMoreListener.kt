// Stand-in for SmartRefreshLayout's OnLoadMoreListener (com.scwang.smartrefresh.layout.listener; no registry serves
// this library).
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

/** Called when the list is scrolled to its end while load-more is enabled. */
interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
