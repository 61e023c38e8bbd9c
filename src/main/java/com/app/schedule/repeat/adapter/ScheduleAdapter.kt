/*
 * Binds one date group per cell. It sets the date label, clears the rows container and inflates
 * one row per schedule, showing its start time, content and category name. Tapping a row passes
 * that row's own schedule to ScheduleDetailsActivity.start.
 */
package com.app.schedule.repeat.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.feature.schedule.calendar.model.ScheduleGroup
import com.app.schedule.repeat.ScheduleDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R
import java.text.DecimalFormat

/** The schedule list: one item per date, its schedules below it; a schedule opens its details. */
class ScheduleAdapter : BaseQuickAdapter<ScheduleGroup, BaseViewHolder>(R.layout.item_schedule_group) {
    /**
     * Minutes are padded to two digits but hours are not: 9 and 5 show as "9:05".
     */
    private val minuteFormat = DecimalFormat("00")

    override fun convert(holder: BaseViewHolder, item: ScheduleGroup) {
        holder.setText(R.id.item_schedule_date, item.name)
        val rows = holder.getView<LinearLayout>(R.id.item_schedule_rows)
        // A recycled holder still has the rows of the group it showed before; without this step,
        // rows would pile up.
        rows.removeAllViews()
        val inflater = LayoutInflater.from(rows.context)
        for (schedule in item.items) {
            // The parent is passed so the row's layout params are applied, and attachToRoot is
            // false because addView attaches the row below.
            val row = inflater.inflate(R.layout.item_schedule_row, rows, false)
            row.findViewById<TextView>(R.id.item_schedule_time).text =
                "${schedule.beginHour}:${minuteFormat.format(schedule.beginMinute.toLong())}"
            row.findViewById<TextView>(R.id.item_schedule_content).text = schedule.content
            row.findViewById<TextView>(R.id.item_schedule_category).text = schedule.categoryName
            // The lambda captures this iteration's schedule, so each row opens its own schedule.
            row.setOnClickListener { ScheduleDetailsActivity.start(it.context, schedule) }
            rows.addView(row)
        }
    }
}
