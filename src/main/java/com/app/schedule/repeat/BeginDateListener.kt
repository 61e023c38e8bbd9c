package com.app.schedule.repeat

import android.widget.TextView
import app.ui.common.datetime.dialog.DateTimePickerDialog
import com.welmeno.replacement.assistant.R
import java.text.DecimalFormat

/**
 * The start picker's result: writes the fragment's begin fields and label, then refreshes the reminder
 * times and the repeat text (and repeatDays), which are computed from them. isValidated says the end
 * no longer lies after the new start (or none is set), so the end is cleared.
 */
class BeginDateListener(private val fragment: AddScheduleFragment) : DateTimePickerDialog.OnDateTimeSetListener {
    override fun onDateTimeSet(isChecked: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, isValidated: Boolean) {
        fragment.beginYear = year
        fragment.beginMonth = month
        fragment.beginDay = day
        fragment.beginHour = hour
        fragment.beginMinute = minute
        fragment.findViewCached<TextView>(R.id.add_schedule_begin_time_date)?.text = dateTimeText(year, month, day, hour, minute)
        fragment.updateRemindView()
        fragment.updateRepeatText(fragment.repeatType)
        if (isValidated) clearEnd(fragment)
    }
}

/**
 * The end picker's result: with its box checked the end is set (the picker has already refused an
 * end not after the start); unchecked means no end.
 */
class EndDateListener(private val fragment: AddScheduleFragment) : DateTimePickerDialog.OnDateTimeSetListener {
    override fun onDateTimeSet(isChecked: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, isValidated: Boolean) {
        if (!isChecked) {
            clearEnd(fragment)
            return
        }
        fragment.endYear = year
        fragment.endMonth = month
        fragment.endDay = day
        fragment.endHour = hour
        fragment.endMinute = minute
        fragment.findViewCached<TextView>(R.id.add_schedule_end_time_date)?.text = dateTimeText(year, month, day, hour, minute)
    }
}

/** "2024-3-5  9:05", the format of the add screen's time labels. */
private fun dateTimeText(year: Int, month: Int, day: Int, hour: Int, minute: Int): String =
    "$year-$month-$day  $hour:${DecimalFormat("00").format(minute.toLong())}"

private fun clearEnd(fragment: AddScheduleFragment) {
    fragment.endYear = 0
    fragment.endMonth = 0
    fragment.endDay = 0
    fragment.endHour = 0
    fragment.endMinute = 0
    fragment.findViewCached<TextView>(R.id.add_schedule_end_time_date)?.text = fragment.getString(R.string.schedule_no_end)
}
