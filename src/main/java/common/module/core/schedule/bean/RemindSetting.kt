package common.module.core.schedule.bean

import java.io.Serializable

/**
 * One reminder of a schedule, as the reminder boxes write it: type 1 = no reminder, 2 = on time,
 * 3..8 = fixed lead times whose minutes are in value, 9 = custom lead time of value in unit
 * (1 minutes, 2 hours, 3 days).
 */
class RemindSetting(
    var type: Int,
    var value: Int,
    var unit: Int = 0,
    var state: Int = 0,
    var text: String? = null
) : Serializable
