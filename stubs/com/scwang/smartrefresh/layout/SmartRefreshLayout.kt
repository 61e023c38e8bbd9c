// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (no registry serves the obfuscated build the app
// calls): a FrameLayout around the list that calls the refresh listener when the list is pulled down from its top
// and the load-more listener when the list is scrolled to its end (only while load-more is enabled).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import uad50uad50ud658ub3c4u30c3ub3c4ud658uad50.u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.ud658u30c3ub3c4u30b9ud658ub3c4ub3c4_2
import uad50uad50ud658ub3c4u30c3ub3c4ud658uad50.u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.u30b9uad50u30b9u30b9u30a2.u30b9ub3c4u30c3u30a2u30c3
import uad50uad50ud658ub3c4u30c3ub3c4ud658uad50.u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.u30b9uad50u30b9u30b9u30a2.ub3c4ud658u30c3u30a2ub3c4

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ud658u30c3ub3c4u30b9ud658ub3c4ub3c4_2 {

    private var refreshEnabled = true
    @Volatile
    private var loadMoreEnabled = true
    private var refreshing = false
    private var loadingMore = false
    private var refreshListener: u30b9ub3c4u30c3u30a2u30c3? = null
    private var loadMoreListener: ub3c4ud658u30c3u30a2ub3c4? = null
    private val pullDistance = 60 * resources.displayMetrics.density
    private var downY = 0f
    private var pullFromTop = false

    private val endWatcher = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
        }
    }

    /** Enables or disables pull to refresh. */
    fun 도교ス환환ッ(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /** Enables or disables load-more at the list's end. */
    fun 도ア도ス(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /** Sets the refresh listener. */
    fun 도교ッ도アア(listener: u30b9ub3c4u30c3u30a2u30c3) {
        refreshListener = listener
    }

    /** Sets the load-more listener. */
    fun 교환도환ッ환교ッ(listener: ub3c4ud658u30c3u30a2ub3c4) {
        loadMoreListener = listener
    }

    override fun 도환ッア도() {
        refreshing = false
    }

    override fun アアッ도() {
        loadingMore = false
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(endWatcher)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pullFromTop = getChildAt(0)?.canScrollVertically(-1) != true
            }
            MotionEvent.ACTION_UP -> if (pullFromTop && ev.y - downY >= pullDistance) refresh()
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Takes the gestures the list leaves, so that a pull on a short or empty list is seen to its end. */
    override fun onTouchEvent(event: MotionEvent): Boolean = true

    private fun refresh() {
        if (!refreshEnabled || refreshing) return
        refreshing = true
        refreshListener?.도환ッア도(this)
    }

    private fun loadMore() {
        if (!loadMoreEnabled || loadingMore || refreshing) return
        loadingMore = true
        loadMoreListener?.환スッ교スッ교(this)
    }
}
