// Stands in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.github.CymChad:BaseRecyclerViewAdapterHelper),
// which no Maven registry serves. It keeps the members the app calls.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/**
 * One row layout ([layoutResId]) bound by [convert] for each item of [data]. When the data is empty
 * and an empty layout was given, a single row of that layout is shown instead.
 */
abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(private val layoutResId: Int) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = ArrayList()

    private var emptyLayoutResId = 0
    private val childClickViewIds = LinkedHashSet<Int>()
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null

    protected abstract fun convert(holder: VH, item: T)

    override fun getItemCount(): Int = if (hasEmptyView()) 1 else data.size

    override fun getItemViewType(position: Int): Int = if (hasEmptyView()) EMPTY_VIEW else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == EMPTY_VIEW) {
            return createBaseViewHolder(inflater.inflate(emptyLayoutResId, parent, false))
        }
        val holder = createBaseViewHolder(inflater.inflate(layoutResId, parent, false))
        bindViewClickListener(holder)
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType == EMPTY_VIEW) return
        convert(holder, data[position])
    }

    @Suppress("UNCHECKED_CAST")
    private fun createBaseViewHolder(view: View): VH = BaseViewHolder(view) as VH

    private fun bindViewClickListener(holder: VH) {
        holder.itemView.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, v, position)
        }
        holder.itemView.setOnLongClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) false
            else onItemLongClickListener?.onItemLongClick(this, v, position) ?: false
        }
        for (id in childClickViewIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemChildClickListener?.onItemChildClick(this, v, position)
            }
        }
    }

    private fun hasEmptyView(): Boolean = emptyLayoutResId != 0 && data.isEmpty()

    /** Uses the given list itself as the data (a list that cannot grow is copied). */
    fun setNewData(list: List<T>?) {
        replaceData(list, copy = false)
    }

    /** Copies the given items into a new data list. */
    fun setList(list: Collection<T>?) {
        replaceData(list, copy = true)
    }

    fun setEmptyView(layoutResId: Int) {
        emptyLayoutResId = layoutResId
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    /** Child click ids: rows created from now on report clicks on these views. */
    fun addChildClickViewIds(vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    private fun replaceData(list: Collection<T>?, copy: Boolean) {
        data = when {
            list == null -> ArrayList()
            !copy && list is ArrayList<T> -> list
            else -> ArrayList(list)
        }
        notifyDataSetChanged()
    }

    companion object {
        const val EMPTY_VIEW = 0x00000555
    }
}
