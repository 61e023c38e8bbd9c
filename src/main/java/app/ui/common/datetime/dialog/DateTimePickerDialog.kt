/*
 * Shows a bottom-anchored dialog with year, month, day, hour and minute pickers for choosing
 * either a start time (mode 1) or an end time (any other mode). The constructor's start and end
 * values fill the pickers, and on confirm the other set is compared against the picked time.
 * onCreate sizes the window and calls setupViews, which finds the views, fills the pickers and
 * wires listeners that keep the day range and date text in step. Confirm reports the picked values
 * through listener, then closes the dialog.
 */
package app.ui.common.datetime.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import app.R
import app.text.MessageHelper
import app.schedule.core.alarm.util.DateUtils

import com.shawnlin.numberpicker.NumberPicker

import java.util.Calendar

/**
 * A zero year, month or day means unset. Mode 1 reads the initial fields and any other mode reads
 * the end fields, and on confirm each mode checks the picked time against the other set.
 */
class DateTimePickerDialog(
    context: Context,
    private val mode: Int,
    private val initialYear: Int,
    private val initialMonth: Int,
    private val initialDay: Int,
    private val initialHour: Int,
    private val initialMinute: Int,
    private val endYear: Int,
    private val endMonth: Int,
    private val endDay: Int,
    private val endHour: Int,
    private val endMinute: Int
) : Dialog(context, R.style.schedule_bottom_dialog) {
    
    /**
     * Captured when the dialog is constructed, so unset fields default to the clock time at that
     * moment.
     */
    private val calendar = Calendar.getInstance()
    private var yearPicker: NumberPicker? = null
    private var monthPicker: NumberPicker? = null
    private var dayPicker: NumberPicker? = null
    private var hourPicker: NumberPicker? = null
    private var minutePicker: NumberPicker? = null
    private var dateText: TextView? = null
    private var checkBox: CheckBox? = null
    private var titleView: TextView? = null
    
    interface OnDateTimeSetListener {
        /**
         * isValidated defaults to false; only the start-time path in ButtonClickListener passes
         * true.
         */
        fun onDateTimeSet(isChecked: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, isValidated: Boolean = false)
    }
    
    var listener: OnDateTimeSetListener? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_time_picker)
        
        // Outside taps and the back key cannot close the dialog, so the two buttons are the only
        // exits.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        
        // 配置窗口
        val window: Window = window!!
        // Anchors the window to the bottom edge at full width and content height.
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        
        setupViews()
    }
    
    private fun setupViews() {
        titleView = findViewById(R.id.title)
        checkBox = findViewById(R.id.checkBox)
        yearPicker = findViewById(R.id.yearPicker)
        monthPicker = findViewById(R.id.monthPicker)
        dayPicker = findViewById(R.id.dayPicker)
        hourPicker = findViewById(R.id.hourPicker)
        minutePicker = findViewById(R.id.minutePicker)
        dateText = findViewById(R.id.dateText)
        
        val btnCancel: View = findViewById(R.id.btnCancel)
        val btnConfirm: View = findViewById(R.id.btnConfirm)
        
        btnCancel.setOnClickListener(ButtonClickListener())
        btnConfirm.setOnClickListener(ButtonClickListener())
        
        if (mode == 1) {
            // 设置开始时间
            titleView?.text = "设置开始时间"
            checkBox?.visibility = View.GONE
            
            // 设置初始值
            yearPicker?.value = if (initialYear == 0) calendar.get(Calendar.YEAR) else initialYear
            // Calendar.MONTH counts from zero, so March yields 2 and the picker shows 3.
            monthPicker?.value = if (initialMonth == 0) (calendar.get(Calendar.MONTH) + 1) else initialMonth
            dayPicker?.value = if (initialDay == 0) calendar.get(Calendar.DAY_OF_MONTH) else initialDay
            // Hour and minute fall back to the clock only when the year is zero, so a set year
            // with a zero hour shows 0 rather than the current hour.
            hourPicker?.value = if (initialYear == 0) calendar.get(Calendar.HOUR_OF_DAY) else initialHour
            minutePicker?.value = if (initialYear == 0) calendar.get(Calendar.MINUTE) else initialMinute
            
            updateDateText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        } else {
            // 设置结束时间
            titleView?.text = "设置结束时间"
            checkBox?.visibility = View.VISIBLE
            
            // 设置初始值
            yearPicker?.value = if (endYear == 0) calendar.get(Calendar.YEAR) else endYear
            monthPicker?.value = if (endMonth == 0) (calendar.get(Calendar.MONTH) + 1) else endMonth
            dayPicker?.value = if (endDay == 0) calendar.get(Calendar.DAY_OF_MONTH) else endDay
            hourPicker?.value = if (endYear == 0) calendar.get(Calendar.HOUR_OF_DAY) else endHour
            minutePicker?.value = if (endYear == 0) calendar.get(Calendar.MINUTE) else endMinute
            
            updateDateText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
        
        // 更新天数
        updateDayMax()
        
        // 设置监听
        // The day range is lowered (clamping the day) before the text is built, so it never shows
        // a day the month does not have.
        yearPicker?.setOnValueChangedListener { _, _, _ ->
            updateDayMax()
            updateDateText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
        
        monthPicker?.setOnValueChangedListener { _, _, _ ->
            updateDayMax()
            updateDateText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
        
        // A day change cannot alter the month length, so only the text is refreshed.
        dayPicker?.setOnValueChangedListener { _, _, _ ->
            updateDateText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
    }
    
    private fun updateDateText(year: Int, month: Int, day: Int) {
        dateText?.text = DateUtils.formatDate(year, month, day)
    }
    
    // 根据年份和月份设置当月最大天数
    private fun updateDayMax() {
        // The leap test only checks divisibility by 4. Worked cases: 2024 with month 2 gives 29,
        // 2023 with month 2 gives 28, month 6 gives 30, month 7 gives 31. A month outside 1 to 12
        // leaves maxValue unchanged.
        val isLeapYear = yearPicker?.value!! % 4 == 0 && monthPicker?.value == 2
        if (isLeapYear) {
            dayPicker?.maxValue = 29
        } else if (yearPicker?.value!! % 4 != 0 && monthPicker?.value == 2) {
            dayPicker?.maxValue = 28
        } else if (monthPicker?.value == 4 || monthPicker?.value == 6 || 
                   monthPicker?.value == 9 || monthPicker?.value == 11) {
            dayPicker?.maxValue = 30
        } else if (monthPicker?.value == 1 || monthPicker?.value == 3 || 
                   monthPicker?.value == 5 || monthPicker?.value == 7 || 
                   monthPicker?.value == 8 || monthPicker?.value == 10 || 
                   monthPicker?.value == 12) {
            dayPicker?.maxValue = 31
        }
    }
    
    // 点击监听器内部类
    inner class ButtonClickListener : View.OnClickListener {
        /**
         * Both buttons get their own instance, and the clicked view's id picks the branch.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btnCancel -> {
                    dismiss()
                }
                R.id.btnConfirm -> {
                    // With no listener set, confirm just closes the dialog and reports nothing.
                    listener?.let { l ->
                        val year = yearPicker!!.value
                        val month = monthPicker!!.value
                        val day = dayPicker!!.value
                        val hour = hourPicker!!.value
                        val min = minutePicker!!.value
                        
                        if (mode == 1) {
                            // 设置开始时间，验证逻辑
                            if (DateUtils.isBeforeOrEqual("$endYear-$endMonth-$endDay $endHour:$endMinute", 
                                    "$year-$month-$day $hour:$min")) {
                                // The flag is true when DateUtils.isBeforeOrEqual holds for the
                                // stored end time against the picked start. Otherwise the callback
                                // gets the default false. The checkbox is hidden in this mode, but
                                // its state is still passed.
                                l.onDateTimeSet(checkBox?.isChecked ?: false, year, month, day, hour, min, true)
                            } else {
                                l.onDateTimeSet(checkBox?.isChecked ?: false, year, month, day, hour, min)
                            }
                        } else {
                            // 设置结束时间验证逻辑
                            if (DateUtils.isBefore("$initialYear-$initialMonth-$initialDay $initialHour:$initialMinute", 
                                    "$year-$month-$day $hour:$min")) {
                                l.onDateTimeSet(checkBox?.isChecked ?: false, year, month, day, hour, min)
                            } else {
                                // When the comparison fails, the checkbox decides: checked shows
                                // the error and skips the callback, unchecked reports the time
                                // anyway.
                                if (checkBox?.isChecked == true) {
                                    MessageHelper.show("结束时间不能早于或等于开始时间")
                                } else {
                                    l.onDateTimeSet(checkBox?.isChecked ?: false, year, month, day, hour, min)
                                }
                            }
                        }
                    }
                    // Runs after every confirm, including the error case, so the user must reopen
                    // the dialog to pick again.
                    dismiss()
                }
            }
        }
    }
}
