/*
 * Binds one row per TransferProgress. The type picks its name, the counts read received/total, and
 * the status string is chosen from the side (isSend) and whether received has reached total.
 */
package com.clone.app.transfer.adapter

import android.app.Activity
import app.media.report.stats.model.TransferProgress
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/** The rows of the progress screen: per type, how many items are through, on the sending or receiving side. */
class TransferAdapter(private val activity: Activity, private val isSend: Boolean) :
    BaseQuickAdapter<TransferProgress, BaseViewHolder>(R.layout.item_transfer) {

    override fun convert(holder: BaseViewHolder, item: TransferProgress) {
        // Type 1 maps to index 0; a type outside the array shows an empty name.
        val names = activity.resources.getStringArray(R.array.transfer_type_names)
        // With a total of 0, a row counts as done at once: 0/0 shows sent or received.
        val done = item.received >= item.total
        holder.setText(R.id.tv_name, names.getOrElse(item.type - 1) { "" })
        holder.setText(R.id.tv_count, "${item.received}/${item.total}")
        holder.setText(
            R.id.tv_status,
            when {
                // The order of these checks matters. For example, a receiver with 3 of 3 items
                // falls through to transfer_received.
                isSend && done -> R.string.transfer_sent
                isSend -> R.string.transfer_sending
                done -> R.string.transfer_received
                else -> R.string.transfer_receiving
            }
        )
    }
}
