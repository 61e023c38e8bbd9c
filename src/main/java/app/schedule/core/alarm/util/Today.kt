/*
 * Reads the current date from a calendar in the default time zone.
 */
package app.schedule.core.alarm.util

import java.util.Calendar

object Today {
    /** Today as [year, month (1..12), day]. */
    fun currentDate(): IntArray {
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so +1 gives 1–12.
        return intArrayOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
    }
}
