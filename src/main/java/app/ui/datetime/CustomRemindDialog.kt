/*
 * A bottom dialog where the user picks a count of minutes (1–59), hours (1–23) or days (1–365) and
 * sends the chosen unit and number to a PickListener. The constructor's mode and value set the
 * starting unit and number. onCreate inflates the layout and then calls initViews, which binds the
 * views and preselects the unit. Each radio button's selected flag records the current unit: the
 * group's change listener updates it through setupOptions, and the OK handler reads it to decide
 * which unit to report.
 */
package app.ui.datetime

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.welmeno.replacement.assistant.R
import com.shawnlin.numberpicker.NumberPicker

/**
 * mode takes one of the MODE_* constants. value is written to the picker after that unit's range
 * is set.
 */
class CustomRemindDialog(
    activity: Activity,
    val mode: Int,
    val value: Int,
) : Dialog(activity, R.style.schedule_bottom_dialog) {

    /**
     * May stay null, in which case both buttons only dismiss without reporting anything.
     */
    var pickListener: PickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_remind)
        // With both flags off, the dialog closes only through the Cancel or OK handler, each of
        // which calls dismiss.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Sets bottom gravity, full width and wrap-content height on the window's attribute
        // object.
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Must follow setContentView, because initViews fills the lateinit view fields from the
        // inflated layout.
        initViews()
    }

    lateinit var dateGroup: RadioGroup
    lateinit var minutesRadio: RadioButton
    lateinit var hourRadio: RadioButton
    lateinit var dayRadio: RadioButton
    lateinit var picker: NumberPicker
    fun initViews() {
        dateGroup = findViewById(R.id.date_group)
        minutesRadio = findViewById(R.id.custom_date_minutes)
        hourRadio = findViewById(R.id.custom_date_hour)
        dayRadio = findViewById(R.id.custom_date_day)
        picker = findViewById(R.id.picker)
        findViewById<View>(R.id.dialog_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.dialog_ok).setOnClickListener(ButtonClickListener())
        // A mode outside the three constants selects no button and leaves the picker's range
        // untouched, so OK then reports nothing.
        when(mode) {
            MODE_MINUTES -> {
                // The OK handler reads isSelected, not the checked state, so both flags are set
                // here.
                minutesRadio.isSelected = true
                minutesRadio.isChecked = true
                minutesRadio.setTypeface(null, Typeface.BOLD)
                hourRadio.setTypeface(null, Typeface.NORMAL)
                dayRadio.setTypeface(null, Typeface.NORMAL)
                picker.maxValue = 59
                picker.minValue = 1
                picker.value = value
            }
            MODE_HOUR -> {
                hourRadio.isSelected = true
                hourRadio.isChecked = true
                minutesRadio.setTypeface(null, Typeface.NORMAL)
                hourRadio.setTypeface(null, Typeface.BOLD)
                dayRadio.setTypeface(null, Typeface.NORMAL)
                picker.maxValue = 23
                picker.minValue = 1
                picker.value = value
            }
            MODE_DAY -> {
                dayRadio.isSelected = true
                dayRadio.isChecked = true
                minutesRadio.setTypeface(null, Typeface.NORMAL)
                hourRadio.setTypeface(null, Typeface.NORMAL)
                dayRadio.setTypeface(null, Typeface.BOLD)
                picker.maxValue = 365
                picker.minValue = 1
                picker.value = value
            }
        }
        // Runs when the checked button changes and rebuilds the bold style, selected flag and
        // range for the new unit.
        dateGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.custom_date_minutes -> {
                    setupOptions(true, false, false, Typeface.BOLD, Typeface.NORMAL, Typeface.NORMAL, 59)
                }
                R.id.custom_date_hour -> {
                    setupOptions(false, true, false, Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, 23)
                }
                R.id.custom_date_day -> {
                    setupOptions(false, false, true, Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, 365)
                }
            }
        }
    }

    /**
     * The three booleans choose which button is marked selected, the three ints are Typeface
     * styles for the same buttons, and last is the picker's maximum. For example, picking hours
     * gives hour selected and bold, with range 1..23.
     */
    fun setupOptions(
        menu1: Boolean,
        menu2: Boolean,
        menu3: Boolean,
        input1: Int,
        input2: Int,
        input3: Int,
        last: Int
    ) {
        findViewById<RadioButton>(R.id.custom_date_minutes).isSelected = menu1
        findViewById<RadioButton>(R.id.custom_date_hour).isSelected = menu2
        findViewById<RadioButton>(R.id.custom_date_day).isSelected = menu3
        findViewById<RadioButton>(R.id.custom_date_minutes).setTypeface(null, input1)
        findViewById<RadioButton>(R.id.custom_date_hour).setTypeface(null, input2)
        findViewById<RadioButton>(R.id.custom_date_day).setTypeface(null, input3)
        picker.maxValue = last
        picker.minValue = 1
        // The number resets to 1 on every unit change, so a previous value such as 300 days never
        // carries into a smaller range.
        picker.value = 1
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when(v.id) {
                R.id.dialog_cancel -> {
                    pickListener?.cancel()
                    dismiss()
                }
                R.id.dialog_ok -> {
                    // Tests the minutes, hour and day buttons in that order, and the first
                    // selected one decides the unit passed with the picker's current value.
                    if (pickListener != null) {
                        if (findViewById<RadioButton>(R.id.custom_date_minutes).isSelected) {
                            pickListener!!.onPicked(MODE_MINUTES, picker.value)
                        } else if (findViewById<RadioButton>(R.id.custom_date_hour).isSelected) {
                            pickListener!!.onPicked(MODE_HOUR, picker.value)
                        } else if (findViewById<RadioButton>(R.id.custom_date_day).isSelected) {
                            pickListener!!.onPicked(MODE_DAY, picker.value)
                        }
                    }
                    dismiss()
                }
            }
        }
    }

    interface PickListener {
        fun onPicked(unit: Int, value: Int)
        fun cancel()
    }

    companion object {
        /**
         * These codes serve both as the constructor's mode and as the unit argument of onPicked.
         */
        const val MODE_MINUTES = 1
        const val MODE_HOUR = 2
        const val MODE_DAY = 3
    }
}
