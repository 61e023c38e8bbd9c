// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (no registry serves this library): a FrameLayout around the list that calls the refresh listener when the list is pulled down from its top
// and the load-more listener when the list is scrolled to its end (only while load-more is enabled).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private var refreshEnabled = true
    @Volatile
    private var loadMoreEnabled = true
    private var refreshing = false
    private var loadingMore = false
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private val pullDistance = 60 * resources.displayMetrics.density
    private var downY = 0f
    private var pullFromTop = false

    private val endWatcher = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
        }
    }

    /** Enables or disables pull to refresh. */
    fun setEnableRefresh(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /** Enables or disables load-more at the list's end. */
    fun setEnableLoadMore(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /** Sets the refresh listener. */
    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    /** Sets the load-more listener. */
    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    override fun finishRefresh() {
        refreshing = false
    }

    override fun finishLoadMore() {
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
        refreshListener?.onRefresh(this)
    }

    private fun loadMore() {
        if (!loadMoreEnabled || loadingMore || refreshing) return
        loadingMore = true
        loadMoreListener?.onLoadMore(this)
    }
}
