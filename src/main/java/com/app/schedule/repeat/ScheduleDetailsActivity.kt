/*
 * Displays one Schedule's name, start and optional end time, reminder time, repeat rule and
 * category, and lets the user edit it, delete it or toggle its reminder. Callers open the screen
 * through start(), which keeps the Schedule object in a companion field and puts only its id in
 * the intent. initView() restores that field from CategoryRepository when it was never set, and
 * wires the top bar and click handlers. initData() passes the schedule's fields to bindSchedule(),
 * which stores the start and end values that setupRemindText() and showRepeatText() then read. The
 * reminder switch's selected state mirrors schedule.remindOn, and each change to it is saved with
 * CategoryRepository.updateSchedule.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Timer
import app.text.StatusBarHelper
import app.text.ExtraStore
import app.text.ClickHelper
import app.ui.datetime.RepeatMarkDialog
import app.ui.datetime.ScheduleDeleteDialog
import app.schedule.core.alarm.util.DateUtils
import app.alarm.data.schedule.util.CategoryRepository
import common.module.core.schedule.dao.LunarCalendar
import common.module.core.schedule.bean.RemindSetting
import app.alarm.data.schedule.model.Schedule

/**
 * Shows one Schedule handed over through start(). Edit, delete and the reminder switch write
 * changes back to that same object and through CategoryRepository.
 */
class ScheduleDetailsActivity : BaseActivity2() {
    /**
     * Created by ensureTimer in onResume and cancelled and set to null in onPause, so it exists
     * only while the screen is resumed.
     */
    private var timer: Timer? = null
    /**
     * Start date and time copied from the schedule by bindSchedule. The remind text formats
     * Calendar.MONTH + 1 in the same year-month-day form as these values, so month is treated as
     * 1-based here.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0
    /**
     * Stored by bindSchedule next to the start fields; the end text itself is built from
     * bindSchedule's parameters, not from these fields.
     */
    private var endYear = 0
    private var endMonth = 0
    private var endDay = 0
    private var endHour = 0
    private var endMinute = 0
    /**
     * Replaced by a new dialog on every delete tap.
     */
    private var deleteDialog: ScheduleDeleteDialog? = null
    /**
     * Copied from schedule.repeatType in bindSchedule and passed to showRepeatText; 0 means no
     * repeat.
     */
    private var repeatType = 0
    /**
     * True when repeatType is above 0. It decides whether the reminder switch asks through
     * RepeatMarkDialog first, and it is passed to ScheduleDeleteDialog.
     */
    private var hasRepeat = false
    private  var confirmDialog: RepeatMarkDialog? = null

    companion object{
        /**
         * Shared by every instance. start() sets it before the activity is created; a screen the
         * system restores in a new process reads it back from the store by the id in its intent.
         * The last start() call decides what any open instance shows.
         */
        private lateinit var schedule:Schedule

        /**
         * The Schedule object is kept in the companion, and only its id travels in the intent
         * under "schedule_id". Because edits on this screen change that same object, anyone
         * holding the caller's reference sees the new remindOn.
         */
        fun start(activity: Context, schedule: Schedule){
            this.schedule = schedule
            activity.startActivity(Intent(activity, ScheduleDetailsActivity::class.java).putExtra("schedule_id", schedule.id))
        }

        /**
         * Loads by id only when the field was never set in this process. If it was set, the id is
         * ignored and the value from the last start() call is used.
         */
        private fun restore(id: Int) {
            if (!this::schedule.isInitialized) schedule = CategoryRepository.findScheduleById(id)!!
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ac_schedule_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        // With no "schedule_id" extra the lookup id is 0; the id matters only when the companion
        // field is unset.
        restore(intent.getIntExtra("schedule_id", 0))
        ExtraStore.put("isFirst3", true)

        val rlTop = findViewById<RelativeLayout>(R.id.schedule_details_rl_top)
        StatusBarHelper.setupTopBar(this,rlTop)
        StatusBarHelper.setLightStatusBar(this,true)
        findViewById<TextView>(R.id.schedule_details_tv_title).text = "日程详情"
        findViewById<TextView>(R.id.schedule_details_tv_right_title).text = " 编辑 "
        findViewById<TextView>(R.id.schedule_details_tv_right_title).setTextColor(resources.getColor(R.color.color_4b8efc, null))
        findViewById<ImageView>(R.id.schedule_details_iv_back).setOnClickListener { finish() }

        //编辑
        ClickHelper.setOnClick(findViewById(R.id.schedule_details_tv_right_title),object : ClickHelper.Callback{
            override fun onClick() {
                // Opens the editor with the same Schedule object and finishes this screen, so
                // these details are not left in the back stack.
                AddScheduleActivity.Launcher.start(this@ScheduleDetailsActivity,0,schedule)
                finish()
            }
        })

        //删除日程
        ClickHelper.setOnClick(findViewById(R.id.schedule_details_delete),object : ClickHelper.Callback{
            override fun onClick() {
                showDeleteDialog()
            }
        })

        //提醒：如果有重复情况点击弹窗，没有重复操作switch
        ClickHelper.setOnClick(findViewById(R.id.schedule_details_tip_switch),object : ClickHelper.Callback{
            override fun onClick() {
                //有重复，弹窗确认
                if (hasRepeat){
                    // With a repeat, the current selected state goes to RepeatMarkDialog, and its
                    // listener sets the new remindOn.
                    showReminderDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                }else{
                    // Without a repeat, the switch and remindOn flip together and are saved at
                    // once. For example, remindOn true becomes false and the switch is unselected.
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !schedule.remindOn
                    schedule.remindOn = !schedule.remindOn
                    CategoryRepository.updateSchedule(schedule)
                }
            }
        })

        // This second view runs the same logic as the switch, so a change to the toggle behaviour
        // has to be made in both handlers.
        ClickHelper.setOnClick(findViewById(R.id.schedule_details_switch_tip),object : ClickHelper.Callback{
            override fun onClick() {
                //有重复，弹窗确认
                if (hasRepeat){
                    showReminderDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                }else{
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !schedule.remindOn
                    schedule.remindOn = !schedule.remindOn
                    CategoryRepository.updateSchedule(schedule)
                }
            }
        })
    }

    /**
     * Reads the companion schedule, so it depends on start() or restore() having set it.
     */
    override fun initData(){
        findViewById<TextView>(R.id.schedule_details_name).text = schedule.content
        hasRepeat = schedule.repeatType > 0
        bindSchedule(schedule.beginYear,schedule.beginMonth,schedule.beginDay,schedule.beginHour,schedule.beginMinute
            ,schedule.endYear,schedule.endMonth,schedule.endDay,schedule.endHour,schedule.endMinute)
        // The switch starts from remindOn; the click handlers and dialog callbacks keep the two in
        // step afterwards.
        findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = schedule.remindOn
    }

    /**
     * A fresh dialog is built on every call, told whether the schedule repeats. When its listener
     * fires, the schedule is removed through CategoryRepository and the screen closes.
     */
    private fun showDeleteDialog() {
        deleteDialog = ScheduleDeleteDialog(this, hasRepeat)

        deleteDialog?.setListener {
            CategoryRepository.removeSchedule(schedule)

            finish()
        }

        deleteDialog?.show()
    }

    /**
     * Builds the repeat label from the start fields, so bindSchedule must set them first. Type 2
     * uses the start weekday, 3 the day of month (day 15 gives a label with 15), 4 the month and
     * day. Types 5 and 6 use LunarCalendar.lunar: element 1 alone for type 5, elements 0 and 1 for
     * type 6. Any other type leaves the view's text unchanged.
     */
    private fun showRepeatText(type: Int) {
        when (type) {
            0 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "不重复"
            1 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每天"
            2 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每" + DateUtils.weekdayName(year,month,day)
            3 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每月${day}日"
            4 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每年${month}月${day}日"
            5 -> {
                val lunar = LunarCalendar.lunar(year, month, day)
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "农历每月${lunar[1]}号"
            }
            6 -> {
                val lunar = LunarCalendar.lunar(year, month, day)
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "农历每年${lunar[0]}${lunar[1]}号"
            }
        }
    }

    /**
     * Only the first RemindSetting is shown. An empty list and type 1 show the no-reminder labels,
     * and type 2 shows the start time itself. Types 3 to 8 subtract fixed offsets in seconds (300,
     * 600, 1800, 3600, 86400, 259200) through DateUtils.parseWithOffset. They then read the result
     * from the shared calendar, adding 1 to the zero-based Calendar.MONTH. Type 9 computes its
     * offset from value and unit.
     */
    @SuppressLint("SetTextI18n")
    private fun setupRemindText() {
        if (reminders!!.size <= 0) {
            findViewById<TextView>(R.id.schedule_details_remind_tip).text =  "提醒"
            findViewById<TextView>(R.id.schedule_details_remind_time).text = "不提醒"
        } else if (reminders!!.size >= 1) {
            when (reminders!![0].type) {
                1 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text =  "提醒"
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "不提醒"
                }
                2 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text =  "正点提醒"
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "$year-$month-$day  $hour:${twoDigit.format(
                        minute
                    )}"
                }
                3 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text =  "5分钟前提醒"
                    // The start is rebuilt as text with an unpadded minute before the offset is
                    // applied. For example, a start at 9:03 minus 300 seconds is shown as 8:58.
                    val before5minCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -300)
                    calendar.time = before5minCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
                4 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text =  "10分钟前提醒"
                    val before10minCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -600)
                    calendar.time = before10minCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
                5 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text =  "30分钟前提醒"
                    val before30minCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -1800)
                    calendar.time = before30minCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
                6 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "1小时前提醒"
                    val before1hourCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -3600)
                    calendar.time = before1hourCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
                7 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "1天前提醒"
                    val before1DaysCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -86400)
                    calendar.time = before1DaysCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
                8 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "3天前提醒"
                    val before3DaysCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -259200)
                    calendar.time = before3DaysCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
                9 -> {
                    // Unit 1 reads value as minutes, 2 as hours and 3 as days. For example, value
                    // 2 with unit 2 gives 120 minutes, an offset of -7200 seconds. Any other unit
                    // keeps minutes at 0, so the shown time equals the start and the tip label
                    // keeps its earlier text.
                    var minutes = 0
                    when (reminders!![0].unit) {
                        1 -> {
                            findViewById<TextView>(R.id.schedule_details_remind_tip).text = "${reminders!![0].value}分钟前提醒"
                            minutes = reminders!![0].value
                        }
                        2 -> {
                            findViewById<TextView>(R.id.schedule_details_remind_tip).text = "${reminders!![0].value}小时前提醒"
                            minutes = reminders!![0].value * 60
                        }
                        3 -> {
                            findViewById<TextView>(R.id.schedule_details_remind_tip).text = "${reminders!![0].value}天前提醒"
                            minutes = reminders!![0].value * 60 * 24
                        }
                    }

                    val customCalendar = DateUtils.parseWithOffset("$year-$month-$day $hour:$minute", -(minutes * 60))
                    calendar.time = customCalendar
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${
                        twoDigit.format(
                            calendar[Calendar.MINUTE]
                        )
                    }"
                }
            }
        }
    }

    /**
     * Replaced by schedule.remindList in bindSchedule; setupRemindText reads only element 0.
     */
    private var reminders: List<RemindSetting>? = ArrayList()
    /**
     * Pads minutes to two digits, so 5 becomes 05. Hours and date parts are shown unpadded.
     */
    private val twoDigit = DecimalFormat("00")
    /**
     * One Calendar is shared by every offset branch of setupRemindText, and each branch sets its
     * time before reading fields from it.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Copies the start and end values into fields first, because setupRemindText and
     * showRepeatText read the fields rather than these parameters. It then fills the time,
     * reminder, repeat and category views.
     */
    @SuppressLint("SetTextI18n")
    private fun bindSchedule(year: Int, month: Int, day: Int, hour: Int, minute: Int,
                             endYear: Int, endMonth: Int, endDay: Int, endHour: Int, endMinute: Int) {
        this.year = year
        this.month = month
        this.day = day
        this.hour = hour
        this.minute = minute
        this.endYear = endYear
        this.endMonth = endMonth
        this.endDay = endDay
        this.endHour = endHour
        this.endMinute = endMinute
        reminders = schedule.remindList
        repeatType = schedule.repeatType

        schedule.prepare()
        schedule.refresh()

        // The hour is unpadded and the minute padded, so hour 9 and minute 5 give 9:05 after the
        // weekday name.
        val startTime = "$year-$month-$day ${DateUtils.weekdayName(year,month,day)}  $hour:${twoDigit.format(minute)}开始"
        // The end time is shown when an end is set (its date parts above 0); its hour and minute
        // may be 0. Without an end only the start is shown.
        if (endYear > 0 && endMonth > 0 && endDay > 0) {
            val endTime = "$endYear-$endMonth-$endDay ${DateUtils.weekdayName(endYear,endMonth,endDay)}  $endHour:${twoDigit.format(endMinute)}结束"
            findViewById<TextView>(R.id.schedule_details_time).text = startTime + '\n' + endTime
        } else {
            findViewById<TextView>(R.id.schedule_details_time).text = startTime
        }

        setupRemindText()

        showRepeatText(repeatType)

        // TextUtils.isEmpty is true for null as well as empty text, so either case hides the
        // category label instead of showing it blank.
        if (TextUtils.isEmpty(schedule.categoryName)) {
            findViewById<TextView>(R.id.schedule_details_category_tip).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.schedule_details_category_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.schedule_details_category_tip).text = schedule.categoryName
        }
    }

    /**
     * Creates a Timer only when none exists, so several resumes without a pause do not create a
     * second one.
     */
    private fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the field is cleared and onResume
     * creates a new one.
     */
    override fun onPause() {
        super.onPause()
        if (timer != null) {
            timer?.cancel()
        }
        timer = null
    }

    override fun onResume() {
        super.onResume()
        ensureTimer()
    }

    //关闭或打开场合提醒--弹窗
    private fun showReminderDialog(isOn: Boolean) {
        // isOn is the switch state before the change. cancel() sets both the switch and remindOn
        // to the value the dialog passes, while confirm() sets both to its opposite. Each path
        // saves the schedule through updateSchedule.
        confirmDialog = RepeatMarkDialog(this,isOn)
        confirmDialog?.listener = object : RepeatMarkDialog.MarkListener{
            override fun cancel(selected: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = selected
                schedule.remindOn = selected
                CategoryRepository.updateSchedule(schedule)
            }

            override fun confirm(selected: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !selected
                schedule.remindOn = !selected
                CategoryRepository.updateSchedule(schedule)
            }
        }

        confirmDialog?.show()
    }
}
