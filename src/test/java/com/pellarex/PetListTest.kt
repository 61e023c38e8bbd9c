/*
 * Drives the pet tab of MainActivity under Robolectric against a ReplacementServer that every
 * ApiClient base URL is pointed at before each test. The helpers open the tab, tap views, scroll
 * or fake a pull gesture, and each ends in settle, which pumps the main looper until the
 * fragment's job has completed, so the assertions see rows that are already bound. The tests cover
 * the first load, switching between the sex tabs, paging up to the total, opening a pet's detail
 * screen, and failures that must keep the rows already shown. Since activity is lateinit,
 * openPetTab has to run before any helper that reads fragment().
 */
package com.pellarex

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.text.ExtraStore
import appkit.network.base.ApiClient
import com.pellarex.ui.pet.PetAdapter
import com.pellarex.ui.pet.PetDetailActivity
import com.pellarex.ui.pet.PetListFragment
import com.petdata.model.PetData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import replacement.server.ReplacementServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetListTest {
    private lateinit var server: ReplacementServer
    private lateinit var activity: MainActivity

    @Before
    fun startServer() {
        server = ReplacementServer.start()
        // Every entry of baseUrls is overwritten, so any API id the app uses reaches the local
        // server. This has to happen before the activity is built and sends its first request.
        for (id in ApiClient.baseUrls.keys) ApiClient.baseUrls[id] = server.baseUrl
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Advances the paused main looper by 20 ms and runs whatever falls due in that time. It does
     * not wait for background threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Polls done at most 400 times. Each round idles the looper and then sleeps 10 ms of real time
     * so network threads can make progress, which gives about 4 s of real sleep before the test
     * fails with the given label.
     */
    private fun waitUntil(what: String, done: () -> Boolean) {
        repeat(400) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * single() throws when the manager holds no PetListFragment or more than one, so this only
     * works once the pet tab is open.
     */
    private fun fragment() = activity.supportFragmentManager.fragments.filterIsInstance<PetListFragment>().single()
    private fun list() = fragment().requireView().findViewById<RecyclerView>(R.id.rv_pet_list)
    /**
     * Reads the adapter's data list rather than the views, so it also counts rows that are not
     * laid out.
     */
    private fun names() = (list().adapter as PetAdapter).data.map(PetData::name)
    private fun sexes() = (list().adapter as PetAdapter).data.map(PetData::sex).toSet()

    /** Waits until the fragment's last request (and the one it chains) has ended and the rows are bound. */
    private fun settle() {
        // The check is true when there is no job yet (null) or when the job has completed, so only
        // a running job keeps the wait going. The five extra idles then let results posted to the
        // main thread bind.
        waitUntil("the pet requests") { fragment().job?.isCompleted != false }
        repeat(5) { idle() }
    }

    private fun openPetTab() {
        // setup() takes the activity through create, start, resume and visible, so it begins on
        // its default tab before ll_two switches it to pets.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_two).performClick()
        idle()
        settle()
    }

    private fun click(id: Int) {
        fragment().requireView().findViewById<View>(id).performClick()
        settle()
    }

    private fun scrollToEnd() {
        // A 100 000 px offset overshoots any list, so it lands on the last row, where load more
        // can start.
        list().scrollBy(0, 100_000)
        settle()
    }

    private fun pull() {
        // A pull only refreshes from the top, so the list is reset to position 0 first.
        list().scrollToPosition(0)
        idle()
        val layout = fragment().requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val t = SystemClock.uptimeMillis()
        // Down at y 50, move to 250, up at 400, all with the same time t, makes a 350 px downward
        // drag that SmartRefreshLayout takes as a pull.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 400f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        settle()
    }

    private fun color(id: Int) = fragment().requireView().findViewById<RadioButton>(id).currentTextColor

    @Test
    fun firstShowAsksKeyServiceAndLoadsTwoPagesOfTheSelectedSex() {
        // The stored key starts out empty, so the first show has to fetch one before it loads
        // pets.
        assertEquals("", ExtraStore.getString("appkey"))
        openPetTab()
        assertEquals("3f0618803a24ce35", ExtraStore.getString("appkey"))
        // Two pages giving 20 rows means 10 rows per page. The set {1} means every row is of sex
        // 1, the tab checked by default.
        assertEquals(20, names().size)
        assertEquals(setOf(1), sexes())
        assertEquals(2, fragment().page)
        // The !! fails the test if row 0 has not been laid out.
        val firstRow = list().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(names()[0], firstRow.findViewById<TextView>(R.id.tv_pet_name).text.toString())
    }

    @Test
    fun sexTabsReloadFromPageOneAndSwitchStyles() {
        openPetTab()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val checked = context.getColor(R.color.color_4b8efc)
        val unchecked = context.getColor(R.color.color_BAC0C8)
        // The assertions expect the server to hold 13 pets of sex 0. The checked and unchecked
        // text colours swap between the two radio buttons.
        click(R.id.rb_gg)
        assertEquals(setOf(0), sexes())
        assertEquals(13, names().size)
        assertEquals(checked, color(R.id.rb_gg))
        assertEquals(unchecked, color(R.id.rb_mm))
        click(R.id.rb_mm)
        assertEquals(setOf(1), sexes())
        assertEquals(20, names().size)
        assertEquals(checked, color(R.id.rb_mm))
        assertEquals(unchecked, color(R.id.rb_gg))
        // Back to the first tab before the other tab's request has answered: only its pages show.
        fragment().requireView().findViewById<View>(R.id.rb_gg).performClick()
        click(R.id.rb_mm)
        assertEquals(listOf(20, 2), listOf(names().size, fragment().page))
    }

    @Test
    fun loadMoreAppendsUntilTotalAndRefreshReloadsPageOne() {
        openPetTab()
        val firstTwenty = names()
        scrollToEnd()
        assertEquals(25, names().size)
        // The set being as large as the list means load more appended no duplicates, and the first
        // 20 rows kept their order.
        assertEquals(25, names().toSet().size)
        assertEquals(firstTwenty, names().take(20))
        assertEquals(4, fragment().page)
        // 3 * 10 passed the total of 25: scrolling to the end again loads nothing
        list().scrollBy(0, -500)
        scrollToEnd()
        assertEquals(4, fragment().page)
        pull()
        // The pull replaces the rows with a fresh first load, so the list again equals the first
        // 20 names and page is back to 2.
        assertEquals(firstTwenty, names())
        assertEquals(2, fragment().page)
        // the 13 male pets fit in two pages, so load more stays off
        click(R.id.rb_gg)
        scrollToEnd()
        assertEquals(2, fragment().page)
        assertEquals(13, names().size)
    }

    @Test
    fun tappingRowOpensDetailOfThatPet() {
        openPetTab()
        val name = names()[3]
        list().scrollToPosition(3)
        idle()
        list().findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // nextStartedActivity returns and removes the intent the row click started. It must name
        // PetDetailActivity and carry the pet's name in petName.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(PetDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(name, intent.getStringExtra("petName"))
        // The detail screen is built from that captured intent. Its description is filled in later
        // by a request, hence the wait.
        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        val description = detail.findViewById<TextView>(R.id.tv_pet_desc)
        waitUntil("the pet's details") { description.text.isNotEmpty() }
        assertEquals(name, detail.findViewById<TextView>(R.id.tv_pet_name).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_pet_info).text.isNotEmpty())
    }

    @Test
    fun errorsLeaveTheListAsItWas() {
        // no network: the hint shows and the request still goes
        @Suppress("DEPRECATION")
        shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(null)
        openPetTab()
        // The hint is shown as a toast, yet the 20 rows still load from the local server.
        assertEquals("当前网络错误，请检查网络", ShadowToast.getTextOfLatestToast())
        val loaded = names()
        assertEquals(20, loaded.size)
        // a refused key
        ExtraStore.putString("appkey", "wrong-key")
        click(R.id.rb_gg)
        assertEquals(loaded, names())
        // a failed request
        server.stop()
        pull()
        assertEquals(loaded, names())
    }
}
