/*
 * Binds each ContactItem to the shared selection row: name, number and a check icon taken from the
 * item's own flag.
 */
package com.welnefen.app.ui.adapter

import android.app.Activity
import app.media.report.stats.model.ContactItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/** The contact picker's rows: name, number and the check mark. */
class ContactAdapter(val activity: Activity) : BaseQuickAdapter<ContactItem, BaseViewHolder>(R.layout.item_select_row) {

    override fun convert(holder: BaseViewHolder, item: ContactItem) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_info, item.phone)
        // The icon only reflects isSelect, so the picker must change that flag and refresh the row
        // for a tap to show.
        holder.setImageResource(R.id.iv_select, if (item.isSelect) R.drawable.ic_selected else R.drawable.ic_unselected)
    }
}
