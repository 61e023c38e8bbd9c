// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout.api; no registry serves
// this library).
package com.scwang.smartrefresh.layout.api

/** The refresh layout handed to the listeners. */
interface RefreshLayout {
    /** Ends the refresh started by a pull. */
    fun finishRefresh()

    /** Ends the load-more started at the list's end. */
    fun finishLoadMore()
}
