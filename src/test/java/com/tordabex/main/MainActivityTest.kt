/*
 * Checks the bottom tabs of MainActivity. Each tap shows one fragment in fragmentContainer, hides
 * the others, and styles that tab's label, icon and selected state. A tab's fragment is created on
 * its first tap and reused after that, so four exist once every tab has been visited, and
 * recreating the activity leaves only home. It also checks that tapping the current tab changes
 * nothing, and that back needs two presses to finish.
 */
package com.tordabex.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import appkit.network.base.ApiClient
import com.app.schedule.repeat.ScheduleFragment
import com.pellarex.ui.pet.PetListFragment
import com.tellerio.admsrg.cslkdlsg.NotebookEditFragment
import com.tellerio.admsrg.rtstjkrjgks.home.MainFragment
import com.welmeno.replacement.assistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Every base URL is pointed at one fixed local address before the activity is built, so
        // tabs that load data send no request to a real host.
        for (id in ApiClient.baseUrls.keys) ApiClient.baseUrls[id] = "http://127.0.0.1:9/"
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling the main looper runs the fragment transactions the click committed.
        ShadowLooper.idleMainLooper()
    }

    /** The tab fragments (ImmersionBar keeps a fragment of its own in the same manager). */
    private fun tabs(): List<Fragment> = activity.supportFragmentManager.fragments.filter { it.id == R.id.fragmentContainer }

    /**
     * Tabs hidden with hide() report isHidden, so this keeps only the tab on show.
     */
    private fun visible(): List<Fragment> = tabs().filter { !it.isHidden }

    private fun textColor(id: Int) = activity.findViewById<TextView>(id).currentTextColor

    /**
     * createdFromResId gives the resource id a drawable was loaded from, so icons can be compared
     * with mipmap ids.
     */
    private fun icon(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun tabsShowTheirFragmentsCreatedOnce() {
        val selected = activity.getColor(R.color.main_tab_text_selected)
        assertTrue(visible().single() is MainFragment)
        assertEquals(selected, textColor(R.id.tv_one))

        val expected = listOf(
            Triple(R.id.ll_two, PetListFragment::class.java, R.id.tv_two),
            Triple(R.id.ll_three, ScheduleFragment::class.java, R.id.tv_three),
            Triple(R.id.ll_four, NotebookEditFragment::class.java, R.id.tv_four)
        )
        // Each tab in turn must be the only visible fragment, colour its own label and mark its
        // layout as selected.
        for ((tab, type, label) in expected) {
            tap(tab)
            assertTrue(type.isInstance(visible().single()))
            assertEquals(selected, textColor(label))
            assertTrue(activity.findViewById<View>(tab).isSelected)
        }
        assertEquals(4, tabs().size)
        assertEquals(activity.getColor(R.color.main_tab_text_normal), textColor(R.id.tv_one))
        // tv_two uses a normal colour of its own, not the one tv_one uses.
        assertEquals(activity.getColor(R.color.main_tab_text_normal_two), textColor(R.id.tv_two))
        assertEquals(R.mipmap.tab_home_normal, icon(R.id.iv_one))
        assertEquals(R.mipmap.tab_note_selected, icon(R.id.iv_four))

        val pets = tabs().first { it is PetListFragment }
        tap(R.id.ll_two)
        // Going back to the pet tab shows the same instance, so no fifth fragment is created, and
        // ll_four loses its selected state.
        assertSame(pets, visible().single())
        assertEquals(4, tabs().size)
        assertFalse(activity.findViewById<View>(R.id.ll_four).isSelected)

        // Recreated (a configuration change): home shows alone, not over the restored tabs.
        controller.recreate()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        assertTrue(visible().single() is MainFragment)
        assertEquals(1, tabs().size)
    }

    @Test
    fun tappingTheSelectedTabDoesNothing() {
        tap(R.id.ll_three)
        val before = tabs()
        tap(R.id.ll_three)
        // A second tap on the selected tab leaves the fragment list exactly as it was.
        assertEquals(before, tabs())
        assertTrue(visible().single() is ScheduleFragment)
    }

    @Test
    fun secondBackPressWithinTwoSecondsFinishes() {
        // The first press only shows a toast. The second, right after it and so within the two
        // seconds, finishes the activity.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
