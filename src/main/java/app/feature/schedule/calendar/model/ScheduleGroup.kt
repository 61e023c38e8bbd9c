package app.feature.schedule.calendar.model

import app.alarm.data.schedule.model.Schedule

/** The schedules of one date (name is the date text) as the schedule list shows them. */
class ScheduleGroup(val name: String, val items: MutableList<Schedule>)
