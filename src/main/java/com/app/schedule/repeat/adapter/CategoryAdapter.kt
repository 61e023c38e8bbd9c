/*
 * Binds each category cell by comparing the cell's place in data with selectedIndex. The match
 * picks the colour of the name and the background: the selected frame drawable, or plain white.
 */
package com.app.schedule.repeat.adapter

import android.widget.TextView
import app.alarm.data.schedule.model.Category
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/** The category grid; the entry at the selected position is framed and its name coloured. */
class CategoryAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_category) {
    /**
     * With -1 no cell matches, because every bound item is found in data.
     */
    private var selectedIndex = -1

    /**
     * This only stores the index. The caller must notify the adapter so that both the old and the
     * new cells are bound again.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun convert(holder: BaseViewHolder, item: Category) {
        // indexOf uses equals. If items 0 and 2 are equal, choosing 2 frames nothing, and choosing
        // 0 frames both.
        val selected = data.indexOf(item) == selectedIndex
        holder.setImageResource(R.id.item_category_icon, item.icon)
        holder.setText(R.id.item_category_name, item.name)
        holder.getView<TextView>(R.id.item_category_name)
            .setTextColor(holder.itemView.resources.getColor(if (selected) R.color.color_4b8efc else R.color.black_3, null))
        if (selected) {
            holder.setBackgroundResource(R.id.item_category_root, R.drawable.schedule_category_selected)
        } else {
            // Both branches set the background, so a recycled cell never keeps the frame it had
            // before.
            holder.setBackgroundColor(R.id.item_category_root, holder.itemView.resources.getColor(R.color.white_f, null))
        }
    }
}
