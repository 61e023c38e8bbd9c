/*
 * Lets the user pick one of three repeat modes and hands the choice back to the caller as an
 * activity result. Launcher.start stores the launch arguments in companion fields and then starts
 * the activity for a result. initView reads repeatType to preselect a radio button and its label,
 * and the checked-change listener rewrites repeatType and the label as the selection changes.
 * Cancel and back compare repeatType with originalRepeatType: if they match, the activity finishes
 * at once; otherwise an ExitDialog is shown first. Because the companion fields are the activity's
 * only input, start must run before the activity is created.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2

import java.util.Timer

import app.text.StatusBarHelper
import app.text.ClickHelper
import app.schedule.core.alarm.util.DateUtils
import app.ui.datetime.ExitDialog

class RepeatSettingActivity : BaseActivity2() {
    var timer: Timer? = null
    var dialog: ExitDialog? = null

    /**
     * Maps the checked button id to repeatType 0, 1 or 2 and rewrites the summary label. The third
     * label is built from weekMask, customWeek and customDay through DateUtils.weekdayName. Any
     * other id leaves both the state and the label untouched.
     */
    private fun onRepeatChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.schedule_repeat_radio_one -> {
                repeatType = 0
                findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
            }

            R.id.schedule_repeat_radio_two -> {
                repeatType = 1
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
            }

            R.id.schedule_repeat_radio_three -> {
                repeatType = 2
                findViewById<TextView>(R.id.repeat_setting_checked).text =
                    "每" + DateUtils.weekdayName(weekMask, customWeek, customDay)
            }
        }
    }

    /**
     * Follows the same rule as onBackPressed: leave immediately only when the selection still
     * equals the type passed to start.
     */
    private fun onCancelClicked(view: View) {
        if (originalRepeatType == repeatType) {
            finish()
        } else {
            showExitDialog()
        }
    }

    override fun onBackPressed() {
        if (originalRepeatType == repeatType) {
            finish()
        } else {
            showExitDialog()
        }
    }

    /**
     * Cancels and drops the timer so that ensureTimer in onResume builds a new one, since a
     * cancelled Timer cannot schedule tasks again.
     */
    override fun onPause() {
        super.onPause()
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    override fun onResume() {
        super.onResume()
        ensureTimer()
    }

    /**
     * Builds a new ExitDialog on each call and keeps it in dialog. Confirming finishes without
     * calling setResult, so the caller receives RESULT_CANCELED.
     */
    fun showExitDialog() {
        dialog = ExitDialog(this)
        dialog!!.listener = object : ExitDialog.ExitListener {
            override fun confirm() {
                finish()
            }
        }
        dialog!!.show()
    }

    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_repeat_setting
    }

    override fun initData() {

    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val topBar: RelativeLayout = findViewById(R.id.rl_repeat_setting_top)
        StatusBarHelper.setupTopBar(this, topBar)
        StatusBarHelper.setLightStatusBar(this, true)
        val cancelView: TextView = findViewById(R.id.tv_cancel)
        cancelView.setOnClickListener { v: View -> onCancelClicked(v) }
        val rightTitleView: TextView = findViewById(R.id.tv_right_title)
        // Saving returns the current repeatType under the extra "repeatSettingState" with
        // RESULT_OK. For example, after the third button is checked, the caller receives 2.
        ClickHelper.setOnClick(rightTitleView, object : ClickHelper.Callback {
            override fun onClick() {
                val intent = Intent()
                intent.putExtra("repeatSettingState", repeatType)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        val radioGroup: RadioGroup = findViewById(R.id.schedule_repeat_radio_all)
        // The listener is attached before the initial check below. Setting isChecked therefore
        // also runs onRepeatChecked, which assigns the same repeatType, and the explicit label
        // line then sets the same text again.
        radioGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> onRepeatChecked(group, checkedId) }
        // A repeatType outside 0 to 2 checks no button and leaves the label as the layout defines
        // it.
        when (repeatType) {
            0 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
            }

            1 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text  = "每天"
            }

            2 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.weekdayName(weekMask, customWeek, customDay)
            }
        }
    }

    // Holds the launch arguments shared with the activity instance
    companion object Launcher {
        /**
         * Each call to start overwrites all five launch arguments. Being companion fields, they
         * outlive any single activity instance.
         */
        private var weekMask = 0
        private var customWeek = 0
        private var customDay = 0
        private var repeatType = 0
        /**
         * Holds the type passed to start unchanged, so cancel and back can tell whether the user
         * altered the selection.
         */
        private var originalRepeatType = 0
        fun start(activity: Activity, requestCode: Int, type: Int, weekMask: Int, customWeek: Int, customDay: Int) {
            originalRepeatType = type
            repeatType = type
            this.weekMask = weekMask
            this.customWeek = customWeek
            this.customDay = customDay
            activity.startActivityForResult(
                Intent(activity, RepeatSettingActivity::class.java),
                requestCode
            )
        }
    }
}
