/*
 * Fills each app cell from its AppInfo alone. Toggling isSelect changes the mark only after that
 * position is notified.
 */
package com.cleaner.app.module.adapter

import android.app.Activity
import app.media.report.stats.model.AppInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R

/** The app picker's grid: icon, label and the check mark. */
class AppListAdapter(val activity: Activity) : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_app) {

    override fun convert(holder: BaseViewHolder, item: AppInfo) {
        holder.setImageDrawable(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_name, item.label)
        // Both states set the image, so recycled cells never show a stale mark.
        holder.setImageResource(R.id.iv_select, if (item.isSelect) R.drawable.ic_selected else R.drawable.ic_unselected)
    }
}
