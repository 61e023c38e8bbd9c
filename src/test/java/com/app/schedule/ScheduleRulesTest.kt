/*
 * Checks the rules beneath the schedule screens without any UI. It covers how AlarmScheduler picks
 * the next alarm, read through the shared alarms() shadow, and how CategoryRepository updates,
 * upserts and removes entries. It also checks the DateUtils and LunarCalendar conversions. Times
 * are built relative to the current clock with at(), and alarm times are compared in seconds
 * within two seconds to absorb the test's own running time.
 */
package com.app.schedule

import app.alarm.data.schedule.model.Category
import app.alarm.data.schedule.util.CategoryRepository
import app.schedule.core.alarm.util.AlarmScheduler
import app.schedule.core.alarm.util.DateUtils
import common.module.core.schedule.bean.RemindSetting
import common.module.core.schedule.dao.LunarCalendar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScheduleRulesTest {
    /**
     * getNextScheduledAlarm removes the alarm it returns, so each check sees only alarms set since
     * the previous one; null means none was set.
     */
    private fun secondsToNextAlarm(): Long? =
        alarms().getNextScheduledAlarm()?.let { (it.triggerAtMs - System.currentTimeMillis()) / 1000 }

    private fun secondsUntil(c: Calendar) = (c.timeInMillis - Calendar.getInstance().timeInMillis) / 1000

    /**
     * For example, at(3, 9, 0) is 9:00:00.000 three days from today.
     */
    private fun at(daysAhead: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
        add(Calendar.DATE, daysAhead); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun assertNear(expected: Long, actual: Long?) =
        assertTrue("expected about $expected s, got $actual", actual != null && Math.abs(actual - expected) <= 2)

    @Test
    fun nextAlarmCountsLeadTimeInItsUnitAndSkipsDisabled() {
        val start = at(3, 9, 0)
        // Each reminder is paired with the lead it should take in minutes. As the pairs show, the
        // last argument picks the unit: 2 in unit 2 gives 120, 1 in unit 3 gives 1440 and 15 in
        // unit 1 gives 15.
        val leads = listOf(RemindSetting(9, 2, 2) to 120, RemindSetting(9, 1, 3) to 1440,
            RemindSetting(9, 15, 1) to 15, RemindSetting(5, 30) to 30, RemindSetting(2, 0) to 0)
        for ((reminder, leadMinutes) in leads) {
            AlarmScheduler.scheduleNextSchedule(schedule(1, start[Calendar.YEAR], start[Calendar.MONTH] + 1,
                start[Calendar.DAY_OF_MONTH], 9, 0, "x", reminders = listOf(reminder)))
            // Expected seconds are the time left to the 9:00 start minus the lead.
            assertNear(secondsUntil(start) - leadMinutes * 60, secondsToNextAlarm())
        }
        val off = schedule(2, start[Calendar.YEAR], start[Calendar.MONTH] + 1, start[Calendar.DAY_OF_MONTH], 9, 0, "x")
        // With remindOn false no alarm is set at all.
        off.remindOn = false
        AlarmScheduler.scheduleNextSchedule(off)
        assertNull(secondsToNextAlarm())
    }

    @Test
    fun dailyAndWeekdayRepeatsFireAtTheNextMatchingDay() {
        val now = Calendar.getInstance()
        val nowMinute = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
        // Begin two hours from now, wrapped past midnight: at 23:30, nowMinute is 1410 and begin
        // is (1410 + 120) % 1440 = 90, or 1:30.
        val begin = (nowMinute + 120) % 1440
        val daily = schedule(3, 2020, 1, 1, begin / 60, begin % 60, "d", repeatType = 1, reminders = listOf(RemindSetting(1, -1)))
        // 127 sets all seven low bits, one per weekday.
        daily.repeatDays = 127
        AlarmScheduler.scheduleNextSchedule(daily)
        // The schedule began in 2020, so the alarm is the next occurrence: (90 - 1410 + 1440) %
        // 1440 = 120 minutes, less the seconds already past in the current minute.
        assertNear((begin - nowMinute + 1440) % 1440 * 60L - now[Calendar.SECOND], secondsToNextAlarm())
        // An end still ahead keeps the repeat going; once the end has passed, no alarm is set.
        daily.endYear = 2099; daily.endMonth = 1; daily.endDay = 1
        AlarmScheduler.scheduleNextSchedule(daily)
        assertNear((begin - nowMinute + 1440) % 1440 * 60L - now[Calendar.SECOND], secondsToNextAlarm())
        daily.endYear = 2020
        AlarmScheduler.scheduleNextSchedule(daily)
        assertNull(secondsToNextAlarm())

        val target = at(3, 8, 0)
        val weekly = schedule(4, 2020, 1, 1, 8, 0, "w", repeatType = 2, reminders = listOf(RemindSetting(1, -1)))
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (day + 5) % 7 maps Monday to bit 0
        // and Sunday to bit 6.
        weekly.repeatDays = 1 shl ((target[Calendar.DAY_OF_WEEK] + 5) % 7)
        AlarmScheduler.scheduleNextSchedule(weekly)
        assertNear(secondsUntil(target), secondsToNextAlarm())
    }

    @Test
    fun storeUpdatesKnownIdsOnlyUpsertsToTheEndAndRemoves() {
        CategoryRepository.saveSchedules(listOf(schedule(1, 2031, 1, 1, 8, 0, "a"), schedule(2, 2031, 1, 1, 8, 0, "b")))
        val changed = schedule(1, 2031, 2, 2, 10, 0, "a2")
        changed.remindOn = false
        changed.remarks = "r"
        CategoryRepository.updateSchedule(changed)
        // An id not in the store is ignored by updateSchedule, so the ids stay 1 and 2 and the
        // first entry keeps its place with all the changed fields.
        CategoryRepository.updateSchedule(schedule(9, 2031, 1, 1, 8, 0, "ghost"))
        val first = CategoryRepository.loadSchedules()[0]
        assertEquals(listOf(1, 2), CategoryRepository.loadSchedules().map { it.id })
        assertEquals(listOf<Any>("a2", false, "r", 2, "2031年2月2日"), listOf(first.content, first.remindOn, first.remarks, first.beginDay, first.beginDate))

        // Upserting a known id moves it to the end, giving b, a3, c, and maxId() reports the
        // highest id, 3.
        CategoryRepository.upsertSchedule(schedule(1, 2031, 1, 1, 8, 0, "a3"))
        CategoryRepository.upsertSchedule(schedule(3, 2031, 1, 1, 8, 0, "c"))
        assertEquals(listOf("b", "a3", "c"), CategoryRepository.loadSchedules().map { it.content })
        assertEquals(3, AlarmScheduler.maxId())
        // Removal goes by id: a fresh object with id 2 removes the stored one.
        CategoryRepository.removeSchedule(schedule(2, 2031, 1, 1, 8, 0, "b"))
        assertEquals(listOf(1, 3), CategoryRepository.loadSchedules().map { it.id })

        CategoryRepository.saveCategories(listOf(Category(6, 0, "x"), Category(7, 0, "y")))
        CategoryRepository.updateCategory(Category(6, 0, "z"))
        val categories = CategoryRepository.loadCategories()
        // updateCategory keeps the order and the updated entry comes back with checked set.
        assertEquals(listOf("z", "y"), categories.map { it.name })
        assertTrue(categories[0].checked)
    }

    @Test
    fun dateComparisonsWeekNamesAndLunarNames() {
        assertTrue(DateUtils.isBeforeOrEqual("2024-3-5 9:00", "2024-3-5 9:00"))
        assertFalse(DateUtils.isBefore("2024-3-5 9:00", "2024-3-5 9:00"))
        assertTrue(DateUtils.isBefore("2024-3-5 9:00", "2024-3-5 9:01"))
        // An unparseable date makes the comparison false rather than throwing.
        assertFalse(DateUtils.isBeforeOrEqual("not a date", "2024-3-5 9:00"))
        assertEquals(listOf("周二", "周日", "周一"),
            listOf(DateUtils.weekdayName(2024, 3, 5), DateUtils.weekdayName(2024, 3, 10), DateUtils.weekdayName(2024, 3, 11)))
        // The deprecated Date constructor counts years from 1900 and months from 0: 2023-12-31 to
        // 2025-1-1 is 366 + 1 = 367 days.
        assertEquals(367, DateUtils.daysBetween(Date(123, 11, 31), Date(125, 0, 1)))
        // An offset of -900 seconds takes 2024-3-1 0:10 back fifteen minutes, across the leap day,
        // to 2-29 23:55.
        val shifted = Calendar.getInstance().apply { time = DateUtils.parseWithOffset("2024-3-1 0:10", -900) }
        assertEquals(listOf(2, 29, 23, 55), listOf(shifted[Calendar.MONTH] + 1, shifted[Calendar.DAY_OF_MONTH],
            shifted[Calendar.HOUR_OF_DAY], shifted[Calendar.MINUTE]))

        assertEquals(listOf("正月", "初一"), LunarCalendar.lunar(2024, 2, 10).toList())
        assertEquals(listOf("正月", "廿五"), LunarCalendar.lunar(2024, 3, 5).toList())
        assertEquals(listOf("闰二月", "初一"), LunarCalendar.lunar(2023, 3, 22).toList())
    }
}
