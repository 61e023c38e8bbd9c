package common.feature.main.calendar.model

/** EventBus message about one schedule, e.g. "Schedule_remind" when its alarm fires. */
class ScheduleEvent(val action: String, val scheduleId: Int) {
    companion object {
        fun createEvent(action: String, scheduleId: Int): ScheduleEvent = ScheduleEvent(action, scheduleId)
    }
}
