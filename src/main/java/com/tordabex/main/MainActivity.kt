/*
 * Runs a four-tab bottom bar that swaps fragments inside one container, R.id.fragmentContainer.
 * The home fragment is added at start-up. The other three are created only on their first tap and
 * then kept in fields, so later switches hide and show them instead of rebuilding them. Each tab
 * handler builds one transaction. It hides every fragment it holds, resets all tab visuals, sets
 * the status bar font, and then shows or adds its own fragment. It marks its tab selected and
 * commits last. Back presses need a second press within 2000 ms to finish the activity.
 */
package com.tordabex.main

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import app.text.MessageHelper
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.tellerio.admsrg.cslkdlsg.NotebookEditFragment
import com.pellarex.ui.pet.PetListFragment
import com.app.schedule.repeat.ScheduleFragment
import com.tellerio.admsrg.rtstjkrjgks.home.MainFragment
import com.gyf.immersionbar.ImmersionBar
import com.welmeno.replacement.assistant.R

class MainActivity : BaseActivity2() {

    /**
     * The home fragment is created in initView. The other three fields stay null until their tab
     * is first tapped, and hideAllFragments and the handlers rely on that null check.
     */
    private var homeFragment: MainFragment? = null
    private var secondTabFragment: PetListFragment? = null
    private var thirdTabFragment: ScheduleFragment? = null
    private var fourthTabFragment: NotebookEditFragment? = null
    /**
     * Starts at 0, so the first back press always gives a difference far above 2000 and shows the
     * toast instead of exiting.
     */
    private var lastBackPressTime: Long = 0L

    override fun getLayoutId(): Int = R.layout.activity_main
    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        if (homeFragment == null) {
            homeFragment = MainFragment()
        }
        // showDefaultTab dereferences homeFragment with !!, so it must run after the creation
        // above and before any tab listener can fire.
        showDefaultTab()

        findViewById<View>(R.id.ll_one).setOnClickListener { v -> onTabOneClick(v) }
        findViewById<View>(R.id.ll_two).setOnClickListener { v -> onTabTwoClick(v) }
        findViewById<View>(R.id.ll_three).setOnClickListener { v -> onTabThreeClick(v) }
        findViewById<View>(R.id.ll_four).setOnClickListener { v -> onTabFourClick(v) }
    }

    /**
     * Puts all four tabs into their unselected look so each handler only has to restyle its own
     * tab. The second label uses its own normal colour, main_tab_text_normal_two.
     */
    private fun resetTabs() {
        findViewById<View>(R.id.ll_one).isSelected = false
        findViewById<View>(R.id.ll_two).isSelected = false
        findViewById<View>(R.id.ll_three).isSelected = false
        findViewById<View>(R.id.ll_four).isSelected = false

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_text_normal))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.main_tab_text_normal_two))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.main_tab_text_normal))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.main_tab_text_normal))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_home_normal)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_pet_normal)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_schedule_normal)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_note_normal)
    }

    private fun showDefaultTab() {
        // The home tab uses dark status-bar text; onTabFourClick is the only place that switches
        // it to light.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
            // Tab fragments restored after a recreation are not held by the fields: they are
            // removed, so home is added alone without hiding anything.
            fm.fragments.filter { it.id == R.id.fragmentContainer }.forEach { ft.remove(it) }
            ft.add(R.id.fragmentContainer, homeFragment!!)
        ft.commit()

        // Setting ll_one selected here makes a later tap on the home tab return early in
        // onTabOneClick.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_text_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_home_selected)
        findViewById<View>(R.id.ll_one).isSelected = true
    }

    /**
     * Only fragments already created are hidden; null fields are skipped, so unvisited tabs add
     * nothing to the transaction.
     */
    private fun hideAllFragments(ft: FragmentTransaction) {
        homeFragment?.let { ft.hide(it) }
        secondTabFragment?.let { ft.hide(it) }
        thirdTabFragment?.let { ft.hide(it) }
        fourthTabFragment?.let { ft.hide(it) }
    }

    private fun onTabOneClick(v: View) {
        // A tap on the tab that is already selected returns at once, leaving the transaction
        // unused and the screen unchanged.
        if (v.isSelected) return
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        hideAllFragments(ft)
        resetTabs()

        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        // The hide from hideAllFragments and this show are in the same transaction, so home ends
        // up visible. On a first visit the fragment is created and added instead.
        homeFragment?.let {
            ft.show(it)
        } ?: run {
            homeFragment = MainFragment()
            ft.add(R.id.fragmentContainer, homeFragment!!)
        }

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_text_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_home_selected)
        findViewById<View>(R.id.ll_one).isSelected = true

        ft.commit()
    }

    private fun onTabTwoClick(v: View) {
        if (v.isSelected) return
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        hideAllFragments(ft)
        resetTabs()

        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        secondTabFragment?.let {
            ft.show(it)
        } ?: run {
            secondTabFragment = PetListFragment()
            ft.add(R.id.fragmentContainer, secondTabFragment!!)
        }

        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.main_tab_text_selected))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_pet_selected)
        findViewById<View>(R.id.ll_two).isSelected = true

        ft.commit()
    }

    private fun onTabThreeClick(v: View) {
        if (v.isSelected) return
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        hideAllFragments(ft)
        resetTabs()

        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        // Unlike tabs one and two, show is applied whether or not the fragment was just added; for
        // a newly added fragment it has no further effect.
        if (thirdTabFragment == null) {
            thirdTabFragment = ScheduleFragment()
            ft.add(R.id.fragmentContainer, thirdTabFragment!!)
        }
        ft.show(thirdTabFragment!!)

        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.main_tab_text_selected))
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_schedule_selected)
        findViewById<View>(R.id.ll_three).isSelected = true

        ft.commit()
    }

    private fun onTabFourClick(v: View) {
        if (v.isSelected) return
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        hideAllFragments(ft)
        resetTabs()

        val immersionBar = ImmersionBar.with(this)
        // The notebook tab is the only one that turns off dark status-bar text.
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()

        if (fourthTabFragment == null) {
            fourthTabFragment = NotebookEditFragment()
            ft.add(R.id.fragmentContainer, fourthTabFragment!!)
        }
        ft.show(fourthTabFragment!!)

        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.main_tab_text_selected))
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_note_selected)
        findViewById<View>(R.id.ll_four).isSelected = true

        ft.commit()
    }

    /**
     * Passes every key-up straight to the superclass without handling any key here.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    // A second back press within 2 seconds exits
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // For example, with lastBackPressTime 0, a press at 5000 ms gives 5000 > 2000 and shows
        // the toast. A second press at 6500 ms gives 1500, which is not above 2000, so the
        // activity finishes. A gap of exactly 2000 also finishes.
        if (currentTime - lastBackPressTime > 2000) {
            MessageHelper.show("再按一次退出程序")
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }
}
