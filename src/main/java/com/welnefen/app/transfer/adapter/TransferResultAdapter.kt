package com.welnefen.app.transfer.adapter

import android.app.Activity
import app.media.report.stats.helper.ContactRecords
import app.media.report.stats.model.TransferProgress
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/**
 * The rows of the result screen. A contacts row with nothing saved yet stands for contacts kept as
 * records until the contacts permission is granted; tapping it asks.
 */
class TransferResultAdapter(private val activity: Activity) :
    BaseQuickAdapter<TransferProgress, BaseViewHolder>(R.layout.item_transfer) {

    override fun convert(holder: BaseViewHolder, item: TransferProgress) {
        val names = activity.resources.getStringArray(R.array.transfer_type_names)
        holder.setText(R.id.tv_name, names.getOrElse(item.type - 1) { "" })
        holder.setText(R.id.tv_count, "${item.received}/${item.total}")
        holder.setText(
            R.id.tv_status,
            when {
                item.type == 6 && item.received == 0 -> R.string.transfer_contacts_pending
                item.received >= item.total -> R.string.transfer_result_all
                else -> R.string.transfer_result_part
            }
        )
    }

    /** The kept contacts have been saved: the contacts rows count them. */
    fun refreshData() {
        data.filter { it.type == 6 }.forEach { it.received = minOf(it.total, ContactRecords.getRecords().size) }
        notifyDataSetChanged()
    }
}
