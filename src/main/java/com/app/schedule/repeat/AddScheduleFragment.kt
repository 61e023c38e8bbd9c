/*
 * Runs a screen for creating or editing one schedule entry. It holds these as fields: the begin
 * and end date parts, the repeat choice, the reminder list, the category and the remarks. It shows
 * them in views and writes them into a Schedule on save. A Schedule must be handed in through
 * setSchedule before initScheduleData runs. initScheduleData either seeds a new entry from the
 * clock or copies a stored one through fillScheduleFields. Picker dialogs and four activities edit
 * parts of the state, and the activities report back through onActivityResult by request code.
 * View lookups go through a cache that is emptied with the view, and an EventBus subscription
 * keeps the category label current.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellerio.admsrg.adkgmmdrg.BaseFragment
import com.app.schedule.repeat.adapter.ScheduleRemindAdapter
import com.welmeno.replacement.assistant.R
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.text.MessageHelper
import app.text.ClickHelper
import app.alarm.data.schedule.util.CategoryRepository
import app.schedule.core.alarm.util.DateUtils
import common.module.core.schedule.dao.LunarCalendar
import app.schedule.core.alarm.util.AlarmScheduler
import app.ui.common.datetime.dialog.DateTimePickerDialog
import app.alarm.data.schedule.model.Category
import common.module.core.schedule.bean.RemindSetting
import app.alarm.data.schedule.model.Schedule

class AddScheduleFragment : BaseFragment() {

    /**
     * Created on resume when absent, then cancelled and cleared on pause, so at most one instance
     * exists while the fragment is resumed.
     */
    private var timer: Timer? = null
    /**
     * lateinit, so setSchedule must run before initScheduleData or saveSchedule. Otherwise Kotlin
     * throws UninitializedPropertyAccessException on the first read.
     */
    private lateinit var scheduleData: Schedule
    /**
     * Pads minutes to two digits for display, so minute 5 is shown as 05.
     */
    private var minuteFormat: DecimalFormat = DecimalFormat("00")
    /**
     * Stays -1 until a category result or a loaded schedule sets it. onEvent compares incoming
     * categories against it.
     */
    private var categoryId = -1 //分类id
    /**
     * Repeat choice from 0 to 6, as read by updateRepeatText. It is set from the repeat activity's
     * result or from a loaded schedule, and saved unchanged.
     */
    internal var repeatType = 0 //重复设置状态
    /**
     * Stays 0 until initScheduleData assigns a fresh id or the loaded schedule's id. saveSchedule
     * writes it into the schedule.
     */
    private var scheduleId = 0 //日程id
    /**
     * Captured once when the fragment is created, so a new entry's default begin time is that
     * moment. It is later reused as scratch space for formatting reminder times.
     */
    private val calendar: Calendar = Calendar.getInstance() //日历
    private var schedule:DateTimePickerDialog?=null //选择时间对话框
    private var remindAdapter:ScheduleRemindAdapter?=null //提醒列表适配器
    private var categoryName = "" //分类名称
    private var remarks = "" //备注
    /**
     * Nullable and reassigned from activity results and from the loaded schedule. Every read here
     * unwraps it with !!, so it must hold a list whenever updateRemindView runs.
     */
    private var remindList: MutableList<RemindSetting>? = ArrayList() //提醒列表
    /**
     * The begin and end parts are internal, so other code in the module can reach them, not only
     * this class. Months are kept 1-based, e.g. Calendar.MONTH 0 is stored as 1.
     */
    internal var beginYear = 0 //开始年
    internal var beginMonth = 0 //开始月
    internal var beginDay = 0 //开始天
    internal var beginHour = 0 //开始小时
    internal var beginMinute = 0 //开始分钟
    internal var endYear = 0 //结束年
    internal var endMonth = 0 //结束月
    internal var endDay = 0 //结束天
    internal var endHour = 0 //结束小时
    internal var endMinute = 0 //结束分钟
    /**
     * Weekday bitmask for weekly repeats, set only by updateRepeatText for types 0 to 2.
     * saveSchedule turns a value of 0 or below into -1 or -2.
     */
    private var repeatDays = 0 //重复的星期标记

    override fun getLayoutId(): Int = R.layout.fragment_add_schedule


    /**
     * Routes each request code to the activity launched for it in bindViews: 10001 reminders,
     * 10002 repeat, 10003 category, 10004 remarks. Results other than RESULT_OK are ignored. A
     * missing intent or extra throws on the !! unwraps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK){
            when(requestCode){
                10004 -> {
                    // The returned remarks also become the remarks label text right away.
                    remarks = data?.getStringExtra("remarkString")!!
                    findViewCached<TextView>(R.id.add_schedule_remarks)!!.text = remarks
                }
                10002 -> {
                    // Applied at once, so repeatDays and the repeat label match the new type.
                    repeatType = data?.getIntExtra("repeatSettingState",0)!!
                    updateRepeatText(repeatType)
                }

                10001 -> {
                    // Unchecked cast: the extra must be an ArrayList of RemindSetting. A null
                    // extra makes the cast fail because the target type is non-null.
                    remindList = data?.getSerializableExtra("remindSettingList") as ArrayList<RemindSetting>
                    updateRemindView()
                }
                10003 -> {
                    // A missing categoryId extra falls back to 0, not to the initial -1.
                    categoryId = data?.getIntExtra("categoryId",0)!!
                    categoryName = data!!.getStringExtra("categoryString")!!
                    findViewCached<TextView>(R.id.add_schedule_type)!!.text = categoryName

                }
            }
        }
    }

    /**
     * Pairs with the register call at the start of bindViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because it touches views. Only a category whose id matches the
     * current selection refreshes the label, and the name is read back from CategoryRepository
     * rather than from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: Category) {
        if (category.id == categoryId) {
            findViewCached<TextView>(R.id.add_schedule_type)!!.text = CategoryRepository.findCategoryById(category.id)?.name
        }
    }
    /**
     * Cancelling and nulling here lets startTimer build a new Timer on the next resume, since a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    /**
     * Maps repeatType to the repeat label and, for types 0 to 2 only, to repeatDays. Types 3 to 6
     * change just the label and leave repeatDays as it was. The weekly and lunar cases read
     * beginYear, beginMonth and beginDay, so those must be set first.
     */
    @SuppressLint("SetTextI18n")
    internal fun updateRepeatText(int: Int ){
        when(int){
            0->{
                repeatDays = 0
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "不重复"
            }
            // Every day sets all seven weekday bits: 1+2+4+8+16+32+64 = 127.
            1->{
                // 七天全选
                repeatDays = 127
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "每天"
            }
            // Monday is bit 0 (value 1) up to Sunday at bit 6 (value 64). A begin date on a
            // Wednesday gives 4. A name outside the seven gives 0, which saveSchedule later turns
            // into -1 or -2.
            2->{
                val curWeekDay = DateUtils.weekdayName(beginYear,beginMonth,beginDay)
                // 每个星期对应一个二进制位
                repeatDays = when(curWeekDay){
                    "周一"->{
                        1
                    }
                    "周二"->{
                        2
                    }
                    "周三"->{
                        4
                    }
                    "周四"->{
                        8
                    }
                    "周五"->{
                        16
                    }
                    "周六"->{
                        32
                    }
                    "周日"->{
                        64
                    }
                    else->0
                }
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "每$curWeekDay"
            }
            3->{
                // Monthly and yearly labels use the Gregorian begin day and month, with no
                // repeatDays change.
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "每月${beginDay}日"
            }
            4->{
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "每年${beginMonth}月${beginDay}日"
            }
            5->{
                // Only elements 0 and 1 of the returned array are used: element 1 alone in the
                // monthly label, both in the yearly one.
                val array = LunarCalendar.lunar(beginYear,beginMonth,beginDay)
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "农历每月${array[1]}号"
            }
            6->{
                val array = LunarCalendar.lunar(beginYear,beginMonth,beginDay)
                findViewCached<TextView>(R.id.add_schedule_repeat)!!.text = "农历每年${array[0]}${array[1]}号"
            }
        }
    }

    /**
     * Validates, copies every field into scheduleData, stores it, posts an event and closes the
     * host activity. If the trimmed content is empty, it shows a message and stops before anything
     * is written.
     */
    fun saveSchedule(){
        val tv_content:String = findViewCached<EditText>(R.id.add_schedule_edit)!!.text.toString().trim()
        if (TextUtils.isEmpty(tv_content)) {
            MessageHelper.show("内容不能为空")
            return
        }
        // 未设置重复时：开始时间晚于当前为-1，否则为-2
        if (repeatDays <= 0) {
            // The begin time is built without padding, e.g. hour 2 and minute 5 become 2:5, before
            // DateUtils.isPastOrNow checks it.
            repeatDays = if (!DateUtils.isPastOrNow("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute")) {
                -1
            } else {
                -2
            }
        }

        // initScheduleData derives the next new id from AlarmScheduler.maxId(). This call passes
        // the id to AlarmScheduler before the schedule is stored.
        AlarmScheduler.saveScheduleId(scheduleId)
        scheduleData.setBeginDate("${beginYear}年${beginMonth}月${beginDay}日")
        scheduleData.setId(scheduleId)
        // Begin time as minutes since midnight, e.g. 14:30 gives 14 * 60 + 30 = 870.
        scheduleData.setBeginTime(beginHour * 60 + beginMinute)
        scheduleData.setRepeatDays(repeatDays)
        scheduleData.setContent(tv_content)
        scheduleData.setBeginYear(beginYear)
        scheduleData.setBeginMonth(beginMonth)
        scheduleData.setBeginDay(beginDay)
        scheduleData.setBeginHour(beginHour)
        scheduleData.setBeginMinute(beginMinute)
        scheduleData.setEndYear(endYear)
        scheduleData.setEndMonth(endMonth)
        scheduleData.setEndDay(endDay)
        scheduleData.setEndHour(endHour)
        scheduleData.setEndMinute(endMinute)
        scheduleData.setRemindList(remindList)
        scheduleData.setRepeatType(repeatType)
        scheduleData.setCategoryId(categoryId)
        scheduleData.setCategoryName(categoryName)
        scheduleData.setRemarks(remarks)
        // Stored before the "addSchedule" string is posted on the bus. The activity then finishes,
        // so this path runs at most once per screen.
        CategoryRepository.upsertSchedule(scheduleData)
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

    /**
     * Call before initScheduleData. An id of 0 marks the schedule as new.
     */
    fun setSchedule(schedule:Schedule){
        scheduleData = schedule
    }

    /**
     * Picks one of three layouts by list size. Empty shows no reminder. One reminder shows its
     * title and computed time in the header. Two or more show the count and hand the list to the
     * RecyclerView adapter. Reads the begin fields, so call it after they are set.
     */
    @SuppressLint("SetTextI18n")
    internal fun updateRemindView(){
        if (remindList!!.isEmpty()){
            findViewCached<RecyclerView>(R.id.rcv_add_schedule)!!.visibility = View.GONE
            findViewCached<View>(R.id.add_schedule_remind_view1)!!.setBackgroundColor(requireActivity().resources.getColor(R.color.grey_e, null))
            findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "提醒"
            findViewCached<TextView>(R.id.add_schedule_remind)!!.text = "不提醒"

        }else if (remindList!!.size == 1) {
            findViewCached<RecyclerView>(R.id.rcv_add_schedule)!!.visibility = View.GONE
            findViewCached<View>(R.id.add_schedule_remind_view1)!!.setBackgroundColor(
                requireActivity().resources.getColor(
                    R.color.grey_e,
                    null
                )
            )
            // 提前提醒的分钟数，为null时不计算提醒时间
            val minutes = when (remindList!![0].type) {
                // Type 1 renders exactly like an empty list and computes no time.
                1 -> {
                    findViewCached<RecyclerView>(R.id.rcv_add_schedule)!!.visibility = View.GONE
                    findViewCached<View>(R.id.add_schedule_remind_view1)!!
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.grey_e, null))
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "提醒"
                    findViewCached<TextView>(R.id.add_schedule_remind)!!.text = "不提醒"
                    null
                }
                // An on-time reminder shows the begin time itself, so no offset is computed.
                2 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "正点提醒"
                    findViewCached<TextView>(R.id.add_schedule_remind)!!.text =
                        "${beginYear}-${beginMonth}-${beginDay}  ${beginHour}:${
                            minuteFormat.format(
                                beginMinute.toLong()
                            )
                        }"
                    null
                }
                // Fixed lead times in minutes: types 3 to 8 map to 5, 10, 30, 60, 1440 and 4320.
                3 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "5分钟前提醒"
                    5
                }
                4 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "10分钟前提醒"
                    10
                }
                5 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "30分钟前提醒"
                    30
                }
                6 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "1小时前提醒"
                    60
                }
                7 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "1天前提醒"
                    60 * 24
                }
                8 -> {
                    findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "3天前提醒"
                    60 * 24 * 3
                }
                // Custom lead time by unit: 1 minutes, 2 hours (times 60), 3 days (times 1440).
                // Value 2 with unit 2 gives 120. Any other unit yields 0, so the shown time equals
                // the begin time.
                9 -> {
                    when (remindList!![0].unit) {
                        1 -> {
                            findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text =
                                "${remindList!![0].value}分钟前提醒"
                            remindList!![0].value.toInt()
                        }
                        2 -> {
                            findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text =
                                "${remindList!![0].value}小时前提醒"
                            remindList!![0].value * 60
                        }
                        3 -> {
                            findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text =
                                "${remindList!![0].value}天前提醒"
                            remindList!![0].value * 60 * 24
                        }
                        else -> 0
                    }
                }
                else -> {
                    // Unknown types leave the title and time text as they were.
                    null
                }
            }

            // Reached only for types 3 to 9.
            if (minutes != null) {
                // parseWithOffset receives seconds, so 10 minutes becomes -600.
                val date = DateUtils.parseWithOffset("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}",
                    -(minutes * 60)
                )

                // Reuses the shared calendar. MONTH is 0-based, so 1 is added back. A begin of
                // 9:05 with 10 minutes shows 8:55.
                calendar.time = date
                findViewCached<TextView>(R.id.add_schedule_remind)!!.text =
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${
                        calendar[Calendar.HOUR_OF_DAY]
                    }:${minuteFormat.format(calendar[Calendar.MINUTE].toLong())}"

            }

        } else {
            // The header switches to a white background and a count, e.g. three reminders show 3次.
            findViewCached<RecyclerView>(R.id.rcv_add_schedule)!!.visibility = View.VISIBLE
            findViewCached<View>(R.id.add_schedule_remind_view1)!!.setBackgroundColor(
                requireActivity().resources.getColor(
                    R.color.white_f,
                    null
                )
            )
            findViewCached<TextView>(R.id.add_schedule_remind_title)!!.text = "提醒次数"
            findViewCached<TextView>(R.id.add_schedule_remind)!!.text = "${remindList!!.size}次"
            // remindAdapter is null until bindViews creates it. Before that, the safe calls skip
            // both steps.
            remindAdapter?.setBeginTime(beginYear, beginMonth, beginDay, beginHour, beginMinute)
            remindAdapter?.setNewData(remindList)
        }
    }

    /**
     * For id 0, a new id is picked: 1 when the repository has no schedules, else
     * AlarmScheduler.maxId() + 1, e.g. 8 when the max is 7. The begin time then defaults to the
     * calendar captured at creation, and one default RemindSetting is appended before rendering.
     * Any other id copies the stored values through fillScheduleFields.
     */
    @SuppressLint("SetTextI18n")
    override fun initScheduleData() {
            if (scheduleData.getId() == 0) {
                scheduleId =
                    if (CategoryRepository.loadSchedules().size == 0)
                        1
                    else
                        AlarmScheduler.maxId() + 1
                beginYear = calendar[Calendar.YEAR]
                beginMonth = calendar[Calendar.MONTH] + 1
                beginDay = calendar[Calendar.DAY_OF_MONTH]
                beginHour = calendar[Calendar.HOUR_OF_DAY]
                beginMinute = calendar[Calendar.MINUTE]
                findViewCached<TextView>(R.id.add_schedule_begin_time_date)!!.text =
                    "${beginYear}-${beginMonth}-${beginDay}  ${beginHour}:${
                        minuteFormat.format(
                            beginMinute.toLong()
                        )
                    }"
                remindList!!.add(RemindSetting(2, 0, 0, 4, null))
                updateRemindView()
            } else {
                scheduleId = scheduleData.getId()
                findViewCached<EditText>(R.id.add_schedule_edit)!!.setText(scheduleData.getContent())
                fillScheduleFields(
                    scheduleData.getBeginYear(), scheduleData.getBeginMonth(), scheduleData.getBeginDay(),
                    scheduleData.getBeginHour(), scheduleData.getBeginMinute(),
                    scheduleData.getEndYear(), scheduleData.getEndMonth(), scheduleData.getEndDay(),
                    scheduleData.getEndHour(), scheduleData.getEndMinute()
                )
            }
    }
    /**
     * Guarded so repeated resumes keep the current Timer instead of creating another.
     */
    private fun startTimer(){
        if (timer == null)
            timer = Timer()
    }

    /**
     * Registers with EventBus, then wires the text field, the tap targets and the reminder list.
     * Each tap target opens a picker or an activity seeded with the current field values. Activity
     * results come back through onActivityResult under the request code passed here.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun bindViews() {
        EventBus.getDefault().register(this)
        //输入框
        findViewCached<EditText>(R.id.add_schedule_edit)?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
            }
            // Splits on spaces and rejoins the pieces, then writes the text back. That write fires
            // this watcher again, but the new text has no spaces, so it stops after one pass. The
            // cursor is put at start, where the edit began.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 去掉输入内容中的空格
                if (s.toString().contains(" ")) {
                    val arr = s?.toString()?.split(" ")
                    val str = StringBuffer()
                    for (i in 0 until arr?.size!!) {
                        str.append(arr?.get(i))
                    }
                    findViewCached<EditText>(R.id.add_schedule_edit)?.setText(str.toString())
                    findViewCached<EditText>(R.id.add_schedule_edit)?.setSelection(start)
                }
            }
        })

        // Stops scrolling parents from taking the gesture while the finger is down, and frees them
        // on lift. Returning false leaves the event to the EditText's own handling.
        findViewCached<EditText>(R.id.add_schedule_edit)?.setOnTouchListener { view, motionEvent ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            when (motionEvent.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    findViewCached<EditText>(R.id.add_schedule_edit)?.isFocusable = true // 允许获得焦点
                    findViewCached<EditText>(R.id.add_schedule_edit)?.isFocusableInTouchMode = true //设置触摸模式获得焦点
                    view.parent.requestDisallowInterceptTouchEvent(false)

                }
                MotionEvent.ACTION_MOVE -> {
                    // 编辑框不让获取焦点（自己设置）
                    findViewCached<EditText>(R.id.add_schedule_edit)?.isFocusable = false

                }
            }

            false
        }




        //开始时间
        ClickHelper.setOnClick(findViewCached<TextView>(R.id.add_schedule_begin_time_date)!!,object :ClickHelper.Callback{
            override fun onClick() {
                // Mode 1 opens the begin picker, mode 2 the end picker. Both get all ten begin and
                // end values. Each tap builds a new dialog, which replaces the one held in
                // schedule.
                schedule = DateTimePickerDialog(
                    requireContext(),
                    1,
                    beginYear,
                    beginMonth,
                    beginDay,
                    beginHour,
                    beginMinute,
                    endYear,
                    endMonth,
                    endDay,
                    endHour,
                    endMinute)
                schedule?.listener = BeginDateListener(this@AddScheduleFragment)
                schedule?.show()
            }
        })

        ClickHelper.setOnClick(findViewCached<TextView>(R.id.add_schedule_end_time_date)!!,object :ClickHelper.Callback{
            override fun onClick() {
                schedule = DateTimePickerDialog(requireContext(),2,beginYear,beginMonth,beginDay,beginHour,beginMinute,
                    endYear,endMonth,endDay,endHour,endMinute
                )
                schedule?.listener = EndDateListener(this@AddScheduleFragment)
                schedule?.show()
            }
        })

        ClickHelper.setOnClick(findViewCached<TextView>(R.id.add_schedule_remind)!!,object :ClickHelper.Callback{
            override fun onClick() {
                // Hands over the current reminder list. The edited list returns under 10001.
                ReminderSettingActivity.start(requireActivity(),10001,remindList)
            }
        })

        ClickHelper.setOnClick(findViewCached<TextView>(R.id.add_schedule_repeat)!!,object :ClickHelper.Callback{
            override fun onClick() {
                // Passes the current repeat type and begin date. The choice returns under 10002
                // and is applied through updateRepeatText.
                RepeatSettingActivity.start(requireActivity(),10002,repeatType,beginYear,beginMonth,beginDay)
            }
        })

        ClickHelper.setOnClick(findViewCached<TextView>(R.id.add_schedule_type)!!,object :ClickHelper.Callback{
            override fun onClick() {
                CategorySelectActivity.start(requireActivity(),10003,categoryId,categoryName)
            }
        })

        ClickHelper.setOnClick(findViewCached<TextView>(R.id.add_schedule_remarks)!!,object :ClickHelper.Callback{
            override fun onClick() {
                RemarksSettingActivity.start(requireActivity(),10004, remarks)
            }
        })

        // Vertical, non-reversed list. The adapter starts empty and gets data only from
        // updateRemindView when two or more reminders exist.
        findViewCached<RecyclerView>(R.id.rcv_add_schedule)!!.layoutManager= LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
        remindAdapter = ScheduleRemindAdapter()
        findViewCached<RecyclerView>(R.id.rcv_add_schedule)!!.adapter = remindAdapter
    }

    /**
     * Parameters shadow the fields of the same names, so the assignments need this. The rest of
     * the state comes straight from scheduleData. updateRemindView and updateRepeatText run last
     * because they read the fields set here.
     */
    private fun fillScheduleFields(
        beginYear: Int,
        beginMonth: Int,
        beginDay: Int,
        beginHour: Int,
        beginMinute: Int,
        endYear: Int,
        endMonth: Int,
        endDay: Int,
        endHour: Int,
        endMinue : Int,
    ){
        this.beginYear = beginYear
        this.beginMonth = beginMonth
        this.beginDay = beginDay
        this.beginHour = beginHour
        this.beginMinute = beginMinute
        this.endYear = endYear
        this.endMonth = endMonth
        this.endDay = endDay
        this.endHour = endHour
        this.endMinute = endMinue

        findViewCached<TextView>(R.id.add_schedule_begin_time_date)!!.text = "$beginYear-$beginMonth-$beginDay  $beginHour:${minuteFormat.format(beginMinute.toLong())}"
        // The end label is written when an end is set (its date parts above 0); hour and minute may
        // be 0. Without an end the label keeps its existing text.
        if (endYear > 0 && endMonth > 0 && endDay > 0) {
            findViewCached<TextView>(R.id.add_schedule_end_time_date)!!.text = "$endYear-$endMonth-$endDay  $endHour:${minuteFormat.format(endMinute.toLong())}"
        }

        remindList = scheduleData.getRemindList()
        repeatType = scheduleData.getRepeatType()
        categoryId = scheduleData.getCategoryId()
        categoryName = scheduleData.getCategoryName()
        remarks = scheduleData.getRemarks()
        // An empty category name shows 未分类 instead of a blank label.
        if (TextUtils.isEmpty(categoryName)) {
            findViewCached<TextView>(R.id.add_schedule_type)!!.text = "未分类"
        } else {
            findViewCached<TextView>(R.id.add_schedule_type)!!.text = categoryName
        }
        findViewCached<TextView>(R.id.add_schedule_remarks)!!.text = remarks

        updateRemindView()
        updateRepeatText(repeatType)
    }

    /**
     * Maps a view id to the View found for it. Entries are valid only for the current view
     * hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // 查找视图并缓存，找不到时返回null
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // Misses are not stored, so an id absent now is looked up again on the next call. Type
        // erasure means a wrong T does not fail here but where the caller uses the result.
        var cached = viewCache[id]
        if (cached == null) {
            // getView() is null before the view exists or after it is gone, so lookups then return
            // null and cache nothing.
            cached = getView()?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached as T?
    }

    /**
     * Also called from onDestroyView, so a recreated view never gets Views from the old hierarchy.
     */
    override fun clearViewCache() = viewCache.clear()

    /**
     * The view hierarchy is released here while the fragment itself may live on, so cached
     * references are dropped with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
