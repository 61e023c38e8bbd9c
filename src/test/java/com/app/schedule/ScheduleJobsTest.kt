/*
 * Drives the schedule screens end to end under Robolectric: each test launches real activities,
 * clicks views, idles the main looper and then reads back view text, schedules stored in
 * CategoryRepository and alarms on the shadow AlarmManager. settle covers screens the add screen
 * starts for a result. It launches the requested screen, lets the test act on it and hands the
 * result code and intent back to the add screen. pick fills the date-time dialog's five wheels in
 * year, month, day, hour, minute order and confirms. Every launched controller is recorded so
 * tearDown can close them all.
 */
package com.app.schedule

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.data.schedule.model.Category
import app.alarm.data.schedule.model.Schedule
import app.alarm.data.schedule.util.CategoryRepository
import app.feature.ui.common.datetime.ScheduleRemindDialog
import app.ui.common.datetime.dialog.DateTimePickerDialog
import com.app.schedule.repeat.*
import com.app.schedule.repeat.adapter.CategoryAdapter
import com.app.schedule.repeat.adapter.ScheduleAdapter
import com.shawnlin.numberpicker.NumberPicker
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.R
import common.module.core.schedule.bean.RemindSetting
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Builds a Schedule whose begin is given both as minutes since midnight (9:30 gives 9 * 60 + 30 =
 * 570) and as a "2032年6月1日"-style date string. It carries the single reminder RemindSetting(2, 0)
 * unless reminders are passed. ScheduleRulesTest in the same package uses it too.
 */
fun schedule(id: Int, y: Int, m: Int, d: Int, h: Int, min: Int, content: String, repeatType: Int = 0,
             reminders: List<RemindSetting> = listOf(RemindSetting(2, 0)), category: String = "") =
    Schedule(content, id, h * 60 + min, -1, "${y}年${m}月${d}日", y, m, d, h, min, 0, 0, 0, 0, 0,
        ArrayList(reminders), repeatType, -1, category, "")

/**
 * Shadow of the application's AlarmManager, through which tests read the alarm the code under test
 * has set; also shared with ScheduleRulesTest.
 */
fun alarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))

@RunWith(RobolectricTestRunner::class)
class ScheduleJobsTest {
    // Controllers in launch order, so controllers[0] is the first activity a test started and
    // controllers.last() the newest.
    private val controllers = mutableListOf<ActivityController<*>>()

    // Closes the newest screens first; runCatching keeps one activity that fails to pause, stop or
    // destroy from skipping the cleanup of the rest.
    @After
    fun tearDown() = controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    // setup() drives the activity through create, start, resume and visible, so the returned
    // screen is fully shown; a null intent gives a plain launch.
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers += it }.get()

    private fun idle() = ShadowLooper.idleMainLooper()
    // Idling after the click lets posted work such as dialogs, toasts and started activities
    // happen before the test asserts on it.
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog()

    // Clicking ll_three switches MainActivity to the tab holding the schedule list.
    private fun mainOnScheduleTab(): MainActivity =
        launch(MainActivity::class.java, null).apply { click(R.id.ll_three) }

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView creates no view holders until measured and laid out, so this forces a
        // 1080 by 4000 pass; a position that does not fit in that height makes the !! fail the
        // test.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    // The title button on the schedule tab starts the add screen, and the intent it started is
    // replayed to launch AddScheduleActivity as the app would.
    private fun openAdd(): AddScheduleActivity {
        val main = mainOnScheduleTab()
        main.click(R.id.tv_right_title)
        return launch(AddScheduleActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    /** Starts the screen the add screen asked for, lets [act] work on it, hands its result back. */
    private fun <T : Activity> settle(add: Activity, clickId: Int, cls: Class<T>, act: (T) -> Unit) {
        add.click(clickId)
        val request = shadowOf(add).nextStartedActivityForResult
        val screen = launch(cls, request.intent)
        act(screen)
        // The screen must have finished itself before its result counts, so a screen left open
        // fails here rather than silently returning nothing.
        assertTrue(screen.isFinishing)
        // receiveResult matches the original request intent and calls the add screen's
        // onActivityResult with what the screen set.
        shadowOf(add).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    // values must hold five numbers in wheel order; with endBox the dialog's checkBox is checked
    // before the wheels are set.
    private fun pick(add: Activity, labelId: Int, vararg values: Int, endBox: Boolean = false) {
        add.click(labelId)
        val picker = dialog() as DateTimePickerDialog
        if (endBox) picker.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        listOf(R.id.yearPicker, R.id.monthPicker, R.id.dayPicker, R.id.hourPicker, R.id.minutePicker)
            .forEachIndexed { i, id -> picker.findViewById<NumberPicker>(id).value = values[i] }
        picker.findViewById<View>(R.id.btnConfirm).performClick()
    }

    @Test
    fun listShowsEmptyViewThenDateGroupsAndOpensScreens() {
        // With nothing stored, the empty view shows in place of the list, and clicking it starts
        // the add screen.
        val main = mainOnScheduleTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_schedule_empty).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rcv_schedule_list).visibility)
        main.click(R.id.ll_schedule_empty)
        assertEquals(AddScheduleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Saved out of order on purpose: the list must group by date in ascending order and order
        // items by time within a group.
        CategoryRepository.saveSchedules(listOf(schedule(1, 2031, 5, 2, 9, 0, "b"),
            schedule(2, 2031, 4, 30, 8, 0, "a"), schedule(3, 2031, 5, 2, 10, 0, "c")))
        // Pausing and resuming MainActivity makes it pick up the schedules saved after it was
        // first shown.
        controllers[0].pause().resume()
        val rv = main.findViewById<RecyclerView>(R.id.rcv_schedule_list)
        assertEquals(View.VISIBLE, rv.visibility)
        val groups = (rv.adapter as ScheduleAdapter).data.map { g -> g.name to g.items.map { it.content } }
        assertEquals(listOf("2031年4月30日" to listOf("a"), "2031年5月2日" to listOf("b", "c")), groups)

        // Row 1 is the 2031年5月2日 group; child 1 of its rows is its second schedule, "c", so its
        // details screen must open.
        rv.row(1).findViewById<android.widget.LinearLayout>(R.id.item_schedule_rows).getChildAt(1).performClick()
        val details = launch(ScheduleDetailsActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("c", details.text(R.id.schedule_details_name))
    }

    @Test
    fun addStoresWithNextIdAndArmsAlarm() {
        // The stored schedule has id 4, so the next one added is expected to get id 5.
        CategoryRepository.saveSchedules(listOf(schedule(4, 2031, 1, 1, 8, 0, "old")))
        val add = openAdd()
        // Saving with empty content only shows a toast; the store still holds the one old
        // schedule.
        add.click(R.id.tv_right_title)
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(1, CategoryRepository.loadSchedules().size)
        // Cancel asks for confirmation, and the dialog's cancel button keeps the add screen open.
        add.click(R.id.tv_cancel)
        dialog().findViewById<View>(R.id.alert_cancel).performClick()
        assertFalse(add.isFinishing)

        add.findViewById<EditText>(R.id.add_schedule_edit).setText("开会")
        pick(add, R.id.add_schedule_begin_time_date, 2032, 6, 1, 9, 30)
        pick(add, R.id.add_schedule_end_time_date, 2032, 6, 1, 10, 15, endBox = true)
        assertEquals("2032-6-1  9:30", add.text(R.id.add_schedule_begin_time_date))
        assertEquals("2032-6-1  10:15", add.text(R.id.add_schedule_end_time_date))
        add.click(R.id.tv_right_title)

        assertTrue(add.isFinishing)
        val saved = CategoryRepository.findScheduleById(5)!!
        // beginTime is the begin in minutes since midnight: 9 * 60 + 30 = 570.
        assertEquals(listOf("开会", "2032年6月1日", 570, 10, 15), listOf(saved.content, saved.beginDate, saved.beginTime, saved.endHour, saved.endMinute))
        assertNotNull(alarms().peekNextScheduledAlarm())

        // Back on a fresh add screen also asks first; confirming closes it.
        val again = openAdd()
        again.onBackPressed()
        dialog().findViewById<View>(R.id.alert_confirm).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun reminderBoxesFollowTheirRulesAndComeBack() {
        val add = openAdd()
        pick(add, R.id.add_schedule_begin_time_date, 2032, 6, 1, 9, 30)
        // Index 0 is only a placeholder, so ids[n] is reminder box n.
        val ids = listOf(0, R.id.reminder_setting_state1, R.id.reminder_setting_state2, R.id.reminder_setting_state3,
            R.id.reminder_setting_state4, R.id.reminder_setting_state5, R.id.reminder_setting_state6,
            R.id.reminder_setting_state7, R.id.reminder_setting_state8, R.id.reminder_setting_state9)
        settle(add, R.id.add_schedule_remind, ReminderSettingActivity::class.java) { s ->
            fun box(n: Int) = s.findViewById<CheckBox>(ids[n])
            // The box is pressed around the click, as a real touch leaves it.
            fun tap(n: Int) = box(n).apply { isPressed = true; performClick(); isPressed = false }
            // Box 2 starts checked; checking box 1 clears boxes 2 and 3, and checking box 4 clears
            // box 1.
            assertTrue(box(2).isChecked)
            tap(3)
            tap(1)
            assertEquals(listOf(true, false, false), listOf(box(1).isChecked, box(2).isChecked, box(3).isChecked))
            tap(4)
            assertFalse(box(1).isChecked)
            tap(4)
            assertTrue("the last box unchecked re-checks box 1", box(1).isChecked)
            // The last tap leaves boxes 3 and 4 checked, which the add screen shows below.
            tap(3)
            s.click(R.id.tv_right_title)
        }
        assertEquals("5分钟前提醒", add.text(R.id.add_schedule_remind_title))
        // The reminder time is the begin, 9:30, minus box 3's five minutes, giving 9:25.
        assertEquals("2032-6-1  9:25", add.text(R.id.add_schedule_remind))
        // Moving the begin date moves the reminder time with it.
        pick(add, R.id.add_schedule_begin_time_date, 2032, 6, 3, 9, 30)
        assertEquals("2032-6-3  9:25", add.text(R.id.add_schedule_remind))

        settle(add, R.id.add_schedule_remind, ReminderSettingActivity::class.java) { s ->
            s.findViewById<CheckBox>(ids[9]).apply { isPressed = true; performClick() }
            val amount = dialog()
            amount.findViewById<RadioButton>(R.id.custom_date_hour).performClick()
            amount.findViewById<NumberPicker>(R.id.picker).value = 2
            amount.findViewById<View>(R.id.dialog_ok).performClick()
            s.click(R.id.tv_right_title)
        }
        assertEquals("2次", add.text(R.id.add_schedule_remind))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.rcv_add_schedule).visibility)

        settle(add, R.id.add_schedule_remind, ReminderSettingActivity::class.java) { s ->
            fun tap(n: Int) = s.findViewById<CheckBox>(ids[n]).apply { isPressed = true; performClick(); isPressed = false }
            // Box 1 is checked and then box 9 is tapped. Cancelling box 9's amount dialog
            // re-checks box 1, and the following tap unchecks it, so nothing is checked when the
            // screen returns.
            tap(1)
            tap(9)
            dialog().findViewById<View>(R.id.dialog_cancel).performClick()
            assertTrue("cancelling the amount re-checks box 1", s.findViewById<CheckBox>(ids[1]).isChecked)
            tap(1)
            s.click(R.id.tv_right_title)
        }
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("x")
        add.click(R.id.tv_right_title)
        // The result carrying no checked box leaves the earlier reminders, types 3 and 9, on the
        // saved schedule.
        assertEquals("no box checked keeps the reminders", listOf(3, 9), CategoryRepository.loadSchedules().single().remindList.map { it.type })
    }

    @Test
    fun aStartAtMidnightShowsInThePickerAndCountsAsAhead() {
        val add = openAdd()
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("早会")
        // Begin set to 0:00; reopening the picker must show hour 0 and minute 0.
        pick(add, R.id.add_schedule_begin_time_date, 2032, 6, 1, 0, 0)
        add.click(R.id.add_schedule_begin_time_date)
        val picker = dialog() as DateTimePickerDialog
        assertEquals(listOf(0, 0), listOf(R.id.hourPicker, R.id.minutePicker).map { picker.findViewById<NumberPicker>(it).value })
        picker.findViewById<View>(R.id.btnCancel).performClick()
        add.click(R.id.tv_right_title)
        // Saving stores repeatDays as -1.
        assertEquals(-1, CategoryRepository.loadSchedules().single().repeatDays)
    }

    @Test
    fun repeatChoiceComesBackAndStoredTypesShowLunarNames() {
        val add = openAdd()
        // 2024-3-5 is a Tuesday (DateUtils gives 周二 for it in ScheduleRulesTest), so the weekly
        // option names that weekday.
        pick(add, R.id.add_schedule_begin_time_date, 2024, 3, 5, 9, 0)
        settle(add, R.id.add_schedule_repeat, RepeatSettingActivity::class.java) { s ->
            s.click(R.id.schedule_repeat_radio_three)
            assertEquals("每周二", s.text(R.id.repeat_setting_checked))
            s.click(R.id.tv_right_title)
        }
        assertEquals("每周二", add.text(R.id.add_schedule_repeat))
        // Moving the begin to Wednesday 2024-3-6 updates the repeat text without reopening the
        // repeat screen.
        pick(add, R.id.add_schedule_begin_time_date, 2024, 3, 6, 9, 0)
        assertEquals("每周三", add.text(R.id.add_schedule_repeat))

        // 2024-2-10 is lunar 正月初一 (LunarCalendar in ScheduleRulesTest), so repeat types 3 to 6
        // name the same day by solar or lunar month or year.
        val expected = mapOf(3 to "每月10日", 4 to "每年2月10日", 5 to "农历每月初一号", 6 to "农历每年正月初一号")
        for ((type, text) in expected) {
            // Launcher.start opens the add screen for the given schedule; each pass launches the
            // intent it started and reads the shown repeat text.
            AddScheduleActivity.Launcher.start(add, 0, schedule(9, 2024, 2, 10, 8, 0, "春节", repeatType = type))
            val edit = launch(AddScheduleActivity::class.java, shadowOf(add).nextStartedActivity)
            assertEquals(text, edit.text(R.id.add_schedule_repeat))
        }
    }

    @Test
    fun categoryPickAddRenameAndLimit() {
        // Adds one custom category with id 6 before the picker opens.
        CategoryRepository.upsertCategory(Category(6, R.mipmap.schedule_category_custom, "健身"))
        val add = openAdd()
        settle(add, R.id.add_schedule_type, CategorySelectActivity::class.java) { s ->
            val rv = s.findViewById<RecyclerView>(R.id.category_setting_recycler)
            fun item(i: Int) = rv.row(i)
            // Position 0 opens the new-category dialog, and the custom category sits at position
            // 6, where the long click renames it.
            assertEquals(7, (rv.adapter as CategoryAdapter).data.size)
            item(0).performClick()
            dialog().findViewById<EditText>(R.id.custom_category_input_nickname).setText("阅读")
            dialog().findViewById<View>(R.id.custom_category_button_confirm).performClick()
            assertEquals(listOf("健身", "阅读"), CategoryRepository.loadCategories().map { it.name })
            item(6).performLongClick()
            dialog().findViewById<EditText>(R.id.custom_category_input_nickname).setText("运动")
            dialog().findViewById<View>(R.id.custom_category_confirm).performClick()
            assertEquals(listOf("运动", "阅读"), CategoryRepository.loadCategories().map { it.name })
            // Position 2 is chosen and comes back to the add screen as "生日".
            item(2).performClick()
            s.click(R.id.tv_right_title)
        }
        assertEquals("生日", add.text(R.id.add_schedule_type))

        // Fifteen custom categories, ids 6 to 20, reach the limit, so position 0 only shows a
        // toast.
        CategoryRepository.saveCategories((6..20).map { Category(it, R.mipmap.schedule_category_custom, "c$it") })
        add.click(R.id.add_schedule_type)
        val full = launch(CategorySelectActivity::class.java, shadowOf(add).nextStartedActivityForResult.intent)
        full.findViewById<RecyclerView>(R.id.category_setting_recycler).row(0).performClick()
        assertEquals("自定义已达上限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun remarksComeBackWithCounter() {
        val add = openAdd()
        settle(add, R.id.add_schedule_remarks, RemarksSettingActivity::class.java) { s ->
            s.findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText("带伞")
            // The counter shows length over 30: "带伞" has 2 characters, giving "2/30".
            assertEquals("2/30", s.text(R.id.remarks_setting_remarks_quantity))
            s.click(R.id.remarks_setting_right_title)
        }
        assertEquals("带伞", add.text(R.id.add_schedule_remarks))
    }

    @Test
    fun detailsShowEditSwitchAndDelete() {
        val s = schedule(3, 2024, 3, 5, 9, 0, "周会", repeatType = 1, reminders = listOf(RemindSetting(4, 10)), category = "工作")
        // End at 10:00 the same day; RemindSetting(4, 10) is shown as 10 minutes before the 9:00
        // begin, 8:50.
        s.endYear = 2024; s.endMonth = 3; s.endDay = 5; s.endHour = 10
        CategoryRepository.saveSchedules(listOf(s))
        val main = mainOnScheduleTab()
        ScheduleDetailsActivity.start(main, CategoryRepository.findScheduleById(3)!!)
        var details = launch(ScheduleDetailsActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals(listOf("周会", "2024-3-5 周二  9:00开始\n2024-3-5 周二  10:00结束", "10分钟前提醒", "2024-3-5  8:50", "每天", "工作"),
            listOf(R.id.schedule_details_name, R.id.schedule_details_time, R.id.schedule_details_remind_tip,
                R.id.schedule_details_remind_time, R.id.schedule_details_repeat_tip, R.id.schedule_details_category_tip).map { details.text(it) })

        // The switch asks for confirmation; submitting turns the switch off and stores remindOn as
        // false.
        details.click(R.id.schedule_details_tip_switch)
        dialog().findViewById<View>(R.id.schedule_submit).performClick()
        assertFalse(details.findViewById<View>(R.id.schedule_details_tip_switch).isSelected)
        assertFalse(CategoryRepository.findScheduleById(3)!!.remindOn)

        // The right title closes the details screen and opens the add screen filled from the
        // schedule; recreate checks the repeat text survives a configuration change.
        details.click(R.id.schedule_details_tv_right_title)
        assertTrue(details.isFinishing)
        val edit = launch(AddScheduleActivity::class.java, shadowOf(details).nextStartedActivity)
        assertEquals(listOf("周会", "每天"), listOf(edit.text(R.id.add_schedule_edit), edit.text(R.id.add_schedule_repeat)))
        controllers.last().recreate()
        assertEquals("每天", (controllers.last().get() as Activity).text(R.id.add_schedule_repeat))

        ScheduleDetailsActivity.start(main, CategoryRepository.findScheduleById(3)!!)
        // Restored by the system in a new process: start() has not run there.
        ScheduleDetailsActivity::class.java.getDeclaredField("schedule").apply { isAccessible = true }.set(null, null)
        details = launch(ScheduleDetailsActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("周会", details.text(R.id.schedule_details_name))
        details.click(R.id.schedule_details_delete)
        val submit = dialog().findViewById<View>(R.id.schedule_delete_submit)
        // A repeating schedule's delete stays disabled until delete-all is checked; submitting
        // then removes it from the store and closes the screen.
        assertFalse("repeating: delete-all must be confirmed", submit.isEnabled)
        dialog().findViewById<CheckBox>(R.id.schedule_delete_switch_all).isChecked = true
        submit.performClick()
        assertNull(CategoryRepository.findScheduleById(3))
        assertTrue(details.isFinishing)
    }

    @Test
    fun alarmReceiverRaisesRemindDialogAndSnoozes() {
        // Schedule 8 has the single reminder RemindSetting(1, -1) and raises no dialog; schedule
        // 7, with the default reminder, does.
        CategoryRepository.saveSchedules(listOf(schedule(7, 2031, 1, 1, 9, 5, "吃药"),
            schedule(8, 2031, 1, 1, 9, 5, "静音", reminders = listOf(RemindSetting(1, -1)))))
        val main = mainOnScheduleTab()
        ScheduleRemindReceiver().onReceive(main, Intent().putExtra("schedule_id", 8))
        idle()
        assertFalse(dialog() is ScheduleRemindDialog)
        ScheduleRemindReceiver().onReceive(main, Intent().putExtra("schedule_id", 7))
        idle()
        val remind = dialog() as ScheduleRemindDialog
        assertEquals("本条开始时间：9:05", remind.findViewById<TextView>(R.id.dialog_schedule_remind_begin).text.toString())
        assertEquals("吃药", remind.findViewById<TextView>(R.id.dialog_schedule_remind_message).text.toString())
        // The late button sets an alarm ten minutes ahead; 595 to 600 seconds allows for the time
        // between the click and the reading.
        remind.findViewById<View>(R.id.dialog_schedule_remind_ten_late).performClick()
        val inSeconds = (alarms().peekNextScheduledAlarm()!!.triggerAtMs - System.currentTimeMillis()) / 1000
        assertTrue("alarm in $inSeconds s", inSeconds in 595..600)
    }
}
