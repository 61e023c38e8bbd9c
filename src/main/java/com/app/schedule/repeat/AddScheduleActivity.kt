/*
 * Hosts a screen for editing one Schedule inside a single AddScheduleFragment. A caller uses
 * start, which puts the schedule in a companion-level field before launching; initViews shows
 * fragment 0 and hands it that schedule, or a default one from AlarmScheduler. The cancel button
 * and the back key both open an ExitDialog that finishes the screen on confirm, while the right
 * title button asks the fragment to save. Results from other activities are passed on to every
 * fragment in the manager.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.text.StatusBarHelper
import app.text.ExtraStore
import app.text.ClickHelper
import app.schedule.core.alarm.util.AlarmScheduler
import app.ui.feature.schedule.alarm.FragmentSwitcher
import app.alarm.data.schedule.model.Schedule
import app.ui.datetime.ExitDialog
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R

class AddScheduleActivity : BaseActivity2() {
    companion object Launcher {
        // The mode is accepted but not kept.
        fun setMode(mode: Int) {}
        /**
         * Writes the shared field read by initViews, so it must run before the new instance builds
         * its views.
         */
        fun setEditingSchedule(schedule: Schedule) { editingSchedule = schedule }
        /**
         * This is static, so it lives outside the activity instance. It is cleared when the screen
         * finishes, so a later launch without a schedule starts from a fresh one; a screen recreated
         * (say on rotation) keeps editing it.
         */
        private var editingSchedule: Schedule? = null

        fun onCancelClick(activity: AddScheduleActivity, view: View) {
            activity.showCancelDialog()
        }

        fun onRightTitleClick(activity: AddScheduleActivity) {
            activity.saveSchedule()
        }

        /**
         * The schedule is stored before startActivity, so the new instance already finds it; no
         * result is requested, so nothing comes back to the caller.
         */
        fun start(activity: Activity, mode: Int, schedule: Schedule) {
            AddScheduleActivity.setMode(mode)
            AddScheduleActivity.setEditingSchedule(schedule)
            val intent = Intent(activity, AddScheduleActivity::class.java)
            activity.startActivity(intent)
        }
    }


    /**
     * Set only by showFragment; saveSchedule acts only while it is 0.
     */
    private var currentMode = 0
    /**
     * Holds one slot, filled by initFragments with the AddScheduleFragment that showFragment(0)
     * displays.
     */
    private val fragments: Array<Fragment?> = arrayOfNulls(1)
    private var currentFragment: Fragment? = null
    /**
     * Each showCancelDialog call replaces this with a new dialog.
     */
    private var dialog: ExitDialog? = null


    override fun getLayoutId(): Int {
        return R.layout.comp_activity_content_add
    }


    /**
     * Each fragment in the manager receives every result, so the fragment can handle results from
     * screens it launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (supportFragmentManager.fragments.size > 0) {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    override fun initData() {}

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {
        ExtraStore["isFirst3"] = true
        // showFragment passes this field to FragmentSwitcher, so it has to be set before initViews
        // calls showFragment.
        fragmentManager = supportFragmentManager
        // Fragments restored by the system are dropped first, so the fresh AddScheduleFragment
        // from initFragments is the only one shown.
        removeAllFragments()
        initFragments()
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_add_top))
        StatusBarHelper.setLightStatusBar(this, true)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { view -> AddScheduleActivity.onCancelClick(this, view) }

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_right_title), object : ClickHelper.Callback {
            override fun onClick() {
                AddScheduleActivity.onRightTitleClick(this@AddScheduleActivity)
            }
        })
    }

    /**
     * super is not called, so leaving by back always goes through the dialog's confirm.
     */
    override fun onBackPressed() {
        showCancelDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) editingSchedule = null
    }

    private var fragmentManager: FragmentManager? = null

    private fun removeAllFragments() {
        val transaction = supportFragmentManager.beginTransaction()

        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                transaction.detach(fragment).remove(fragment)
            }
        }

        // Runs the removal at once rather than queued, and does not throw if state was already
        // saved.
        transaction.commitNowAllowingStateLoss()
    }

    private fun showCancelDialog() {

        dialog = ExitDialog(this)
        dialog?.listener = object : ExitDialog.ExitListener {
            override fun confirm() {
                finish()
            }
        }
        dialog?.show()
    }

    /**
     * switchFragment returns the fragment now on screen, which becomes currentFragment; mode is
     * used both as the array index and as an argument to the switcher.
     */
    private fun showFragment(@IntRange(from = 0L, to = 2) mode: Int) {
        currentFragment = FragmentSwitcher.switchFragment(fragmentManager, currentFragment, fragments[mode], R.id.content_frame,
            mode, false)
        currentMode = mode
    }

    private fun initFragments() {
        fragments[0] = AddScheduleFragment()
    }

    override fun initViews() {
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = "添加日程"
        showFragment(0)
        // Without a schedule from start, a default one is kept in the shared field, so a recreated
        // screen keeps editing the same object.
        if (editingSchedule == null) {
            editingSchedule = AlarmScheduler.defaultSchedule()
        }
        // The cast holds because showFragment(0) has just made fragments[0], an
        // AddScheduleFragment, current.
        val fragment = currentFragment as AddScheduleFragment
        fragment.setSchedule(editingSchedule!!)
    }


    private fun saveSchedule() {

        // Only mode 0 has a save path; in any other mode the button does nothing.
        if (currentMode == 0) {
            (currentFragment as AddScheduleFragment).saveSchedule()
        }
    }
}
