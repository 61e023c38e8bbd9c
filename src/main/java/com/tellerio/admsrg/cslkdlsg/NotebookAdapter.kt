package com.tellerio.admsrg.cslkdlsg

import app.feature.core.notebook.NoteItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Note rows: the text and the time it was saved; in edit mode the selector shows, its icon
 * following the note's selected flag.
 */
class NotebookAdapter : BaseQuickAdapter<NoteItem, BaseViewHolder>(R.layout.item_notebook) {
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun convert(holder: BaseViewHolder, item: NoteItem) {
        holder.setText(R.id.tv_note_content, item.note)
        holder.setText(R.id.tv_note_time, timeFormat.format(Date(item.time)))
        holder.setGone(R.id.iv_picture_selector, !item.editing)
        holder.setImageResource(
            R.id.iv_picture_selector,
            if (item.selected) R.drawable.ic_selected else R.drawable.ic_unselected
        )
    }
}
