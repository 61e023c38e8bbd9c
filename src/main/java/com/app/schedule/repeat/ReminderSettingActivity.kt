/*
 * Lets the user choose which schedule reminders apply, and writes the choice back into a list
 * shared through the companion object. A caller invokes start, which stores its list in the
 * companion and opens this screen for a result. restoreCheckedItems turns that list into checked
 * boxes, and the save button turns the boxes back into RemindSetting entries in the same list. Box
 * 1 excludes all the others, and ensureOneChecked checks it again whenever boxes 2 to 9 all end up
 * off. Box 9 opens a picker whose unit and value stay in fields until the user saves.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R
import app.text.StatusBarHelper
import app.text.ClickHelper
import app.ui.datetime.CustomRemindDialog
import app.ui.datetime.ExitDialog
import common.module.core.schedule.bean.RemindSetting
import java.io.Serializable
import java.util.Timer

class ReminderSettingActivity : BaseActivity2() {

    companion object Launcher {
        /**
         * Holds the caller's own list object, not a copy, so the clear and adds in
         * buildReminderList change the list the caller passed. It stays set after this screen
         * closes, until the next start.
         */
        private var reminderList: MutableList<RemindSetting>? = null

        /**
         * The list must be set before the activity launches, because the screen reads it here
         * rather than from an intent extra. A null list leaves only box 1 checked, and saving then
         * returns no result.
         */
        fun start(activity: Activity, requestCode: Int, list: MutableList<RemindSetting>?) {
            this.reminderList = list
            val intent = Intent(activity, ReminderSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var timer: Timer? = null
    private var exitDialog: ExitDialog? = null
    private var pickerDialog: CustomRemindDialog? = null
    /**
     * Custom amount and unit for box 9, sent as the second and third RemindSetting arguments. Both
     * start at 1 and are replaced by a stored type 9 entry or by a pick in the dialog.
     */
    private var customValue: Int = 1
    private var customUnit: Int = 1

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val topBarLayout: RelativeLayout = findViewById(R.id.rl_reminder_top)
        StatusBarHelper.setupTopBar(this, topBarLayout)
        StatusBarHelper.setLightStatusBar(this, true)

        val tip = findViewById<TextView>(R.id.reminder_setting_tip)
        tip.text = "提示：只有当您开启了${resources.getString(R.string.app_name)}的系统通知，并且将${resources.getString(R.string.app_name)}加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"

        val cancelView = findViewById<TextView>(R.id.tv_cancel)
        // Cancel, like the back key, only asks for confirmation; edits reach the shared list only
        // on save.
        cancelView.setOnClickListener {
            showExitDialog()
        }
        val view: TextView = findViewById(R.id.tv_right_title)
        ClickHelper.setOnClick(view, object : ClickHelper.Callback {
            override fun onClick() {
                // This copy is the only record of the old entries, because buildReminderList
                // clears the shared list before refilling it.
                val previous = reminderList?.toList()
                buildReminderList()
                // Nothing is returned for an empty list, and the caller then keeps its previous
                // reminders: the shared list gets them back.
                if (reminderList != null && reminderList!!.size > 0) {
                    val intent = Intent()
                    // The rebuilt shared list also goes into the result under the
                    // remindSettingList key.
                    intent.putExtra("remindSettingList", reminderList as Serializable)
                    setResult(RESULT_OK, intent)
                } else {
                    previous?.let { reminderList?.addAll(it) }
                }
                finish()
            }
        })

        // 互斥处理：选中第一项时取消其余所有选项
        findViewById<CheckBox>(R.id.reminder_setting_state1).setOnCheckedChangeListener { v, isChecked ->
            if (isChecked) {
                // This listener also runs for changes made in code, since it has no isPressed
                // check. Unchecking box 1 does nothing here, so a tap can leave no box checked,
                // and saving then puts the old list back.
                findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
            }
        }
        // Boxes 2 to 9 share this pattern. The isPressed check lets only a user's tap through, so
        // boxes changed in code, whether cleared by box 1 or set by restoreCheckedItems, neither
        // uncheck box 1 nor call ensureOneChecked. A tap that checks a box turns box 1 off, and
        // one that unchecks it falls back to box 1 if no other box is left.
        findViewById<CheckBox>(R.id.reminder_setting_state2).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state3).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state3).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state4).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state4).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state5).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state5).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state6).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state6).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state7).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state7).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state8).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state8).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnCheckedChangeListener { v, isChecked ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state9).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                ensureOneChecked()
            }
        }

        // Forces box 9 on whatever state the tap toggled it to, then opens the picker seeded with
        // the current unit and value. A new dialog is built on each tap and kept in pickerDialog.
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnClickListener {
            findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
            pickerDialog = CustomRemindDialog(this, customUnit, customValue)
            pickerDialog?.pickListener = object : CustomRemindDialog.PickListener {
                override fun onPicked(unit: Int, value: Int) {
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                    // A pick only updates these fields; the entry is built from them at save time,
                    // so picking and then leaving through the exit dialog discards the pick.
                    customValue = value
                    customUnit = unit
                }

                override fun cancel() {
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                    // Unchecked in code, box 9's listener skips this, and box 1 went off with the tap.
                    ensureOneChecked()
                }
            }
            pickerDialog?.show()
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * startTimer creates a Timer only when none exists, and pausing cancels and drops it, so each
     * resume gets a new one.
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
     * Each entry checks the box that matches its type, 1 to 9. Other type values are ignored, and
     * a duplicate type checks the same box again. A type 9 entry also loads its value and unit, so
     * with two such entries the last one wins. A null or empty list checks box 1.
     */
    override fun restoreCheckedItems() {
        if (reminderList != null && reminderList!!.size > 0) {
            for (i in 0 until reminderList!!.size) {
                if (reminderList!![i].type == 1) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
                }
                if (reminderList!![i].type == 2) {
                    findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = true
                }
                if (reminderList!![i].type == 3) {
                    findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = true
                }
                if (reminderList!![i].type == 4) {
                    findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = true
                }
                if (reminderList!![i].type == 5) {
                    findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = true
                }
                if (reminderList!![i].type == 6) {
                    findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = true
                }
                if (reminderList!![i].type == 7) {
                    findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = true
                }
                if (reminderList!![i].type == 8) {
                    findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = true
                }
                if (reminderList!![i].type == 9) {
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                    customValue = reminderList!![i].value
                    customUnit = reminderList!![i].unit
                }
            }
        } else {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    /**
     * Rebuilds the shared list in box order from the current checks. Each box maps to a fixed
     * second value: box 1 gives -1, box 2 gives 0 and box 3 gives 5, up to box 7 with 24 * 60 =
     * 1440 and box 8 with 3 * 24 * 60 = 4320. Box 9 uses customValue and customUnit. For example,
     * boxes 3 and 9 with value 2 and unit 1 give RemindSetting(3, 5) and then RemindSetting(9, 2,
     * 1). A null list gets nothing.
     */
    private fun buildReminderList() {
        reminderList?.clear()
        if (findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked) {
            reminderList?.add(RemindSetting(1, -1))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked) {
            reminderList?.add(RemindSetting(2, 0))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked) {
            reminderList?.add(RemindSetting(3, 5))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked) {
            reminderList?.add(RemindSetting(4, 10))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked) {
            reminderList?.add(RemindSetting(5, 30))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked) {
            reminderList?.add(RemindSetting(6, 60))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked) {
            reminderList?.add(RemindSetting(7, 24 * 60))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked) {
            reminderList?.add(RemindSetting(8, 3 * 24 * 60))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked) {
            reminderList?.add(RemindSetting(9, customValue, customUnit))
        }
    }

    /**
     * Builds a new ExitDialog on each call. Its confirm finishes without setResult, so the caller
     * gets Activity.RESULT_CANCELED and the shared list is left as it was.
     */
    fun showExitDialog() {
        exitDialog = ExitDialog(this)
        exitDialog?.listener = object : ExitDialog.ExitListener {
            override fun confirm() {
                this@ReminderSettingActivity.finish()
            }
        }
        exitDialog?.show()
    }

    fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    /**
     * Makes box 1 the fallback: when all of boxes 2 to 9 are off, it checks box 1, and box 1's own
     * listener then clears the others, which are already off.
     */
    fun ensureOneChecked() {
        if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked
            && !findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked
        ) {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    /**
     * Layout resource for this screen, supplied to BaseActivity2 through this override.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_reminder_setting
    }
}
