/*
 * Binds each MusicItem to the shared selection row, showing its title, a readable size and a check
 * icon from the item's flag.
 */
package com.welnefen.app.ui.adapter

import android.app.Activity
import android.text.format.Formatter
import app.media.report.stats.bean.MusicItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/** The music picker's rows: title, size and the check mark. */
class MusicAdapter(val activity: Activity) : BaseQuickAdapter<MusicItem, BaseViewHolder>(R.layout.item_select_row) {

    override fun convert(holder: BaseViewHolder, item: MusicItem) {
        holder.setText(R.id.tv_name, item.name)
        // The byte count is formatted for the activity's locale, e.g. 1536000 bytes shows as about
        // "1.5 MB".
        holder.setText(R.id.tv_info, Formatter.formatFileSize(activity, item.size))
        holder.setImageResource(R.id.iv_select, if (item.selected) R.drawable.ic_selected else R.drawable.ic_unselected)
    }
}
