package com.tellerio.admsrg.rtstjkrjgks.daoisrog

import android.app.Activity
import android.text.format.Formatter
import app.media.report.stats.bean.DocumentItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/** The document picker's rows: name, size, and a check mark when the item is in the selection list. */
class DocumentAdapter(val activity: Activity) : BaseQuickAdapter<DocumentItem, BaseViewHolder>(R.layout.item_select_row) {

    private var selectList: List<DocumentItem> = ArrayList()

    /** The selection the rows show; the picker owns the list and hands it again after each change. */
    fun setSelectList(list: List<DocumentItem>) {
        selectList = list
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DocumentItem) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_info, Formatter.formatFileSize(activity, item.size))
        holder.setImageResource(
            R.id.iv_select, if (selectList.contains(item)) R.drawable.ic_selected else R.drawable.ic_unselected
        )
    }
}
