package app.schedule.core.alarm.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.AlarmManagerCompat

import com.uayusg.dnsmrg.AppBootstrap
import com.tordabex.main.MainActivity
import com.app.schedule.repeat.ScheduleRemindReceiver

import app.alarm.data.schedule.model.Schedule
import app.alarm.data.schedule.util.CategoryRepository
import app.text.ExtraStore

import java.util.Calendar
import java.util.Date

import kotlin.math.pow

/**
 * Turns a Schedule into one pending AlarmManager alarm, counting offsets from the current
 * minute of the day.
 */
object AlarmScheduler {
    // Weekday bit flags, Monday first
    private val weekdayFlags = mutableListOf(1, 2, 4, 8, 16, 32, 64)
    private val weekdayNames = mutableListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Puts the first three entries of Today.currentDate() into the sixth to eighth constructor
     * arguments and leaves every other field zero, empty or an empty list.
     */
    fun defaultSchedule(): Schedule {
        val date = Today.currentDate()
        return Schedule("", 0, 0, 0, "", date[0], date[1], date[2], 0, 0, 0, 0, 0, 0, 0, ArrayList(), 0, 0, "", "")
    }

    /**
     * The request code is schedule.id, so each schedule has its own PendingIntent. A later call
     * for the same id updates its extras through FLAG_UPDATE_CURRENT, and setting an alarm with it
     * replaces that schedule's earlier alarm.
     */
    fun reminderIntent(schedule: Schedule): PendingIntent {
        val context = AppBootstrap.context
        val intent = Intent(context, ScheduleRemindReceiver::class.java).apply {
            putExtra("schedule_id", schedule.id)
        }
        return PendingIntent.getBroadcast(context, schedule.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Reads the same "schedule_id" key that saveScheduleId writes.
     */
    fun readScheduleId(): Int = ExtraStore.getInt("schedule_id")

    /**
     * Every alarm shares this fixed request code, and setAlarmClock uses it as the intent shown
     * for the upcoming alarm.
     */
    fun openTabIntent(): PendingIntent {
        val context = AppBootstrap.context
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("open_tab", 1)
        }
        return PendingIntent.getActivity(context, 9996, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * second is an offset in seconds from now, and the 1000L makes the multiplication Long. A zero
     * or negative offset gives a trigger time at or before now.
     */
    fun scheduleAlarm(schedule: Schedule, second: Int) {
        val alarmManager = AppBootstrap.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            System.currentTimeMillis() + second * 1000L,
            openTabIntent(),
            reminderIntent(schedule)
        )
    }

    /**
     * For example, 14:05 gives 14 * 60 + 5 = 845.
     */
    fun currentMinuteOfDay(): Int {
        val now = Calendar.getInstance()
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
    }

    /** The highest id in the store (0 when it is empty). */
    fun maxId(): Int = CategoryRepository.loadSchedules().maxOfOrNull { it.id } ?: 0

    fun saveScheduleId(scheduleId: Int) {
        ExtraStore.putInt("schedule_id", scheduleId)
    }

    fun scheduleNextSchedule(schedule: Schedule) {

        // Schedules with reminders off get no alarm at all.
        if (!schedule.remindOn) {
            return
        }

        val now = Calendar.getInstance()
        val nowMinute = currentMinuteOfDay()

        // Reminder before the start time, taking the last detail that is still ahead
        if (DateUtils.isFutureOrNow("${schedule.beginYear}-${schedule.beginMonth}-${schedule.beginDay} ${schedule.beginHour}:${schedule.beginMinute}") && schedule.remindList != null && schedule.remindList!!.isNotEmpty()) {
            // Walks the details from last to first, and the first one that is still ahead sets the
            // alarm and stops the loop.
            for (i in schedule.remindList!!.indices.reversed()) {
                // Details of type 0 or 1 never produce a reminder.
                if (schedule.remindList!![i].type <= 1) {
                    continue
                }
                // For types 9 and up, unit 1 means minutes, 2 hours and 3 days, so value 2 with
                // unit 2 gives 120. Lower types take value as minutes.
                val beforeMinutes: Int = if (schedule.remindList!![i].type >= 9) {
                    when (schedule.remindList!![i].unit) {
                        1 -> schedule.remindList!![i].value
                        2 -> schedule.remindList!![i].value * 60
                        3 -> schedule.remindList!![i].value * 60 * 24
                        else -> 0
                    }
                } else {
                    schedule.remindList!![i].value
                }
                // The Date constructor takes the year minus 1900 and a 0-based month, which is why
                // beginMonth is reduced by 1.
                val daysOffset = DateUtils.daysBetween(
                    Date(now.get(Calendar.YEAR) - 1900, now.get(Calendar.MONTH), now.get(Calendar.DATE)),
                    Date(schedule.beginYear - 1900, schedule.beginMonth - 1, schedule.beginDay)
                )
                // Minutes from today's midnight. For a start tomorrow at 09:00 with a 30-minute
                // reminder, this is 1440 + 540 - 30 = 1950, and at 22:00 (1320) the difference is
                // 630 minutes.
                val absoluteMinute = daysOffset * 24 * 60 + schedule.beginHour * 60 + schedule.beginMinute - beforeMinutes
                Log.e("scheduleNextSchedule", "${daysOffset}  ${absoluteMinute}")
                val minuteDiff = absoluteMinute - nowMinute
                if (minuteDiff > 0) {
                    // Subtracting the current seconds makes the alarm land on the start of the
                    // target minute.
                    scheduleAlarm(schedule, minuteDiff * 60 - now.get(Calendar.SECOND))
                    break
                }
            }
        }


        // Repeats apply only when the end date is all zeros or its end time has not yet passed,
        // and repeatType is above 0.
        if ((schedule.endYear == 0 && schedule.endMonth == 0 && schedule.endDay == 0 || !DateUtils.isPastOrNow("${schedule.endYear}-${schedule.endMonth}-${schedule.endDay} ${schedule.endHour}:${schedule.endMinute}")) && schedule.repeatType > 0) {
            if (schedule.repeatType == 1 || schedule.repeatType == 2) {
                // -1 counts to beginTime as a minute of today, and -2 counts to the same minute
                // tomorrow by adding 1440.
                if (schedule.repeatDays == -1) {
                    scheduleAlarm(schedule, (schedule.beginTime - nowMinute) * 60 - now.get(Calendar.SECOND))
                } else if (schedule.repeatDays == -2) {
                    scheduleAlarm(schedule, (schedule.beginTime - nowMinute + 24 * 60) * 60 - now.get(Calendar.SECOND))
                } else {
                    // Otherwise repeatDays is a weekday bitmask. Today and the next seven days are
                    // tried in order, so a day one week ahead is still found when today's time has
                    // passed.
                    for (i in 0..7) {
                        // Monday = 0 ... Sunday = 6
                        val dayIndex = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7
                        // Bit dayIndex matches weekdayFlags. Today only counts while beginTime
                        // is still ahead, and later days count at any time.
                        if (schedule.repeatDays and (2.0.pow(dayIndex.toDouble())).toInt() != 0 && (schedule.beginTime > nowMinute || i > 0)) {
                            scheduleAlarm(schedule, (schedule.beginTime - nowMinute + i * 24 * 60) * 60 - now.get(Calendar.SECOND))
                            break
                        }
                        // Only the date moves, so the later now.get(Calendar.SECOND) still gives
                        // the current second.
                        now.add(Calendar.DATE, 1)
                    }
                }
            }
        }
    }

}
