/*
 * Handles a broadcast carrying a "schedule_id" extra by loading that schedule from
 * CategoryRepository. When the schedule's remindOn flag is set, it posts a "Schedule_remind"
 * ScheduleEvent on the default EventBus. Broadcasts without extras or without the key end
 * silently, as do ids with no stored schedule.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import org.greenrobot.eventbus.EventBus

import app.alarm.data.schedule.util.CategoryRepository
import common.feature.main.calendar.model.ScheduleEvent

class ScheduleRemindReceiver : BroadcastReceiver() {
    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("KFSJEGGSFTQ", "---------------------")
        val extras = intent.extras
        if (extras != null && extras.containsKey("schedule_id")) {
            Log.e("KFSJEGGSFTQ", "SCHEDULE_ID")
            // If the extra holds no int, -1 is passed to the lookup instead.
            val scheduleId = intent.getIntExtra("schedule_id", -1)
            val schedule =
                CategoryRepository.findScheduleById(scheduleId)?:return
             // A schedule whose only reminder has type 1 is skipped before remindOn is checked.
             // With two or more reminders, or a null list, the null-safe size comparison fails and
             // processing continues.
             if (schedule.remindList?.size == 1) {
                if (schedule.remindList!![0].type == 1) {
                    return
                }
            }

            if (schedule.remindOn) {
                EventBus.getDefault().post(
                    ScheduleEvent.createEvent(
                        "Schedule_remind",
                        scheduleId
                    )
                )
            }
        }
    }
}
