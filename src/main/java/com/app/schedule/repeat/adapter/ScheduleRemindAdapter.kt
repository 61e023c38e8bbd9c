package com.app.schedule.repeat.adapter

import app.schedule.core.alarm.util.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import common.module.core.schedule.bean.RemindSetting
import com.welmeno.replacement.assistant.R
import java.text.DecimalFormat
import java.util.Calendar

/** The add screen's list of two or more reminders: each one's name and the time it fires. */
class ScheduleRemindAdapter : BaseQuickAdapter<RemindSetting, BaseViewHolder>(R.layout.item_schedule_remind) {
    private val minuteFormat = DecimalFormat("00")
    private var beginTime = ""

    /** The schedule's start, from which every reminder's lead time is counted back. */
    fun setBeginTime(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        beginTime = "$year-$month-$day $hour:$minute"
    }

    override fun convert(holder: BaseViewHolder, item: RemindSetting) {
        // Types 2..8 keep their lead minutes in value; type 9 counts value in its unit.
        val minutes = if (item.type == 9) item.value * unitMinutes(item.unit) else item.value
        val title = when (item.type) {
            1 -> "不提醒"
            2 -> "正点提醒"
            9 -> "${item.value}${unitNames.getOrElse(item.unit - 1) { "" }}前提醒"
            else -> leadNames.getOrElse(item.type - 3) { "" }
        }
        holder.setText(R.id.item_remind_title, title)
        if (item.type == 1) {
            holder.setText(R.id.item_remind_time, "")
            return
        }
        val calendar = Calendar.getInstance()
        calendar.time = DateUtils.parseWithOffset(beginTime, -(minutes * 60))
        holder.setText(
            R.id.item_remind_time,
            "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  " +
                "${calendar[Calendar.HOUR_OF_DAY]}:${minuteFormat.format(calendar[Calendar.MINUTE].toLong())}"
        )
    }

    private fun unitMinutes(unit: Int): Int = when (unit) {
        1 -> 1
        2 -> 60
        3 -> 60 * 24
        else -> 0
    }

    private companion object {
        val leadNames = listOf("5分钟前提醒", "10分钟前提醒", "30分钟前提醒", "1小时前提醒", "1天前提醒", "3天前提醒")
        val unitNames = listOf("分钟", "小时", "天")
    }
}
