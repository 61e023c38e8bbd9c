/*
 * Turns a Gregorian date into its Chinese lunar month and day names, using the platform
 * ChineseCalendar.
 */
package common.module.core.schedule.dao

import android.icu.util.ChineseCalendar
import java.util.GregorianCalendar

/** Lunar (Chinese calendar) names of a Gregorian date. */
object LunarCalendar {
    private val monthNames = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val tens = arrayOf("初", "十", "廿", "三")
    private val digits = arrayOf("十", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /** [lunar month name, lunar day name] of year-month-day (month 1..12), e.g. ["正月", "初一"]. */
    fun lunar(year: Int, month: Int, day: Int): Array<String> {
        val chinese = ChineseCalendar()
        // Converts noon of the given day in the default time zone; month is shifted to the 0-based
        // Gregorian field.
        chinese.timeInMillis = GregorianCalendar(year, month - 1, day, 12, 0).timeInMillis
        val leap = if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        return arrayOf(leap + monthNames[chinese.get(ChineseCalendar.MONTH)], dayName(chinese.get(ChineseCalendar.DAY_OF_MONTH)))
    }

    /**
     * Day 21 gives tens[2] + digits[1] = 廿一; days 10 and 20 are spelled out because the tables
     * would give 十十 and 廿十.
     */
    private fun dayName(day: Int): String = when (day) {
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> tens[day / 10] + digits[day % 10]
    }
}
