/*
 * Compares and shifts date-time strings in the "yyyy-MM-dd HH:mm" pattern, counts calendar days
 * between dates, and builds weekday labels. Each method creates its own SimpleDateFormat. The
 * default lenient parsing accepts unpadded fields such as "2024-3-5 9:0", which is the form
 * AlarmScheduler produces. If parsing fails, the stack trace is printed and each comparison
 * returns false. The "now" checks format the current time and parse it back, which drops the
 * seconds, so a time in the current minute counts as both past-or-now and future-or-now.
 */
package app.schedule.core.alarm.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

// yyyy-MM-dd HH:mm
object DateUtils {
    /**
     * Returns true when time is at or before time1.
     */
    fun isBeforeOrEqual(time: String, time1: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var result = false
        try {
            val date1 = sdf.parse(time)
            val date2 = sdf.parse(time1)
            if (date1.time <= date2.time) {
                result = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }
    /**
     * Returns true when time is at or before the current minute.
     */
    fun isPastOrNow(time: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val date = Calendar.getInstance().time
        val str = sdf.format(date)
        var result = false
        try {
            val date1 = sdf.parse(time)
            val date2 = sdf.parse(str)
            if (date1.time <= date2.time) {
                result = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }
    /**
     * Returns true when time is at or after the current minute.
     */
    fun isFutureOrNow(time: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val date = Calendar.getInstance().time
        val str = sdf.format(date)
        var result = false

        try {
            val date1 = sdf.parse(time)
            val date2 = sdf.parse(str)
            if (date1.time>= date2.time) {
                result = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }
    /**
     * Returns true only when time is strictly before time1.
     */
    fun isBefore(time: String, time1: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var result = false
        try {
            val date1 = sdf.parse(time)
            val date2 = sdf.parse(time1)
            if (date1.time < date2.time) {
                result = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }
    /**
     * If parsing fails, the calendar keeps the current time and no offset is added.
     */
    fun parseWithOffset(time: String, intervalSeconds: Int): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendar = Calendar.getInstance()
        try {
            val date = sdf.parse(time)
            calendar.time = date
            calendar.add(Calendar.SECOND, intervalSeconds)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return calendar.time
    }
    /**
     * Counts calendar days and ignores the time of day. For 2023-12-30 to 2024-01-02, the year
     * loop adds 365, then 2 - 364 gives 3.
     */
    fun daysBetween(date1: Date, date2: Date): Int {
        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2
        val day1 = cal1[Calendar.DAY_OF_YEAR]
        val day2 = cal2[Calendar.DAY_OF_YEAR]
        val year1 = cal1[Calendar.YEAR]
        val year2 = cal2[Calendar.YEAR]
        return if (year1 != year2) { //不同年
            var timeDistance = 0
            var i = year1
            while (i < year2) {
                // Gregorian leap-year rule applied to every full year from year1 up to year2.
                timeDistance += if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    366 //闰年
                } else {
                    365 //不是闰年
                }
                i++
            }
            timeDistance + (day2 - day1)
        } else { //同一年
            // Writes the same-year difference to standard output.
            println("判断day2 - day1 : " + (day2 - day1))
            day2 - day1
        }
    }

    /**
     * 根据年月日获取周几
     */
    fun weekdayName(year: Int, month: Int, dayOfMonth: Int): String? {
        // 解析日期
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        try {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. If parsing fails, the method
            // returns an empty string.
            val date = sdf.parse("$year-$month-$dayOfMonth")
            calendar.time = date
            return when (calendar[Calendar.DAY_OF_WEEK]) {
                1 -> "周日"
                2 -> "周一"
                3 -> "周二"
                4 -> "周三"
                5 -> "周四"
                6 -> "周五"
                7 -> "周六"
                else -> null
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /** The picker's date line, e.g. "2024年3月5日 周二". */
    fun formatDate(year: Int, month: Int, dayOfMonth: Int): String {
        // For example, 2024, 3, 5 gives the date followed by a space and the Tuesday label from
        // weekdayName.
        return "${year}年${month}月${dayOfMonth}日 ${weekdayName(year, month, dayOfMonth)}"
    }

}
