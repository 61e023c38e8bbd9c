/*
 * Checks the selection rules directly, without going through the pickers. ShareBundles posted on
 * EventBus are sent to the choose-data screen's lists by type number, and each picker's
 * markSelected marks the items found in an earlier choice. Activities come from the shared start
 * helper and are destroyed after each test, so they stop receiving bundles.
 */
package com.welnefen.ui.home

import app.media.report.stats.bean.DocumentItem
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.bean.MusicItem
import app.media.report.stats.model.AppInfo
import app.media.report.stats.model.ContactItem
import app.media.report.stats.model.ShareBundle
import com.welmeno.replacement.assistant.R
import com.welnefen.ui.TransferSelectActivity
import com.welnefen.ui.WasteCleanActivity
import com.welnefen.ui.WasteSelectActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The selection rules the pickers and the choose-data screen rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : HomeTestBase() {

    @After
    fun tearDown() = destroyAll()

    @Test
    fun bundlesDispatchByTypeAndSizesAddUp() {
        val select = start(TransferSelectActivity::class.java)
        val bus = EventBus.getDefault()
        // Types 1, 2, 3, 5 and 6 each fill one list on the screen, and the numbers shown are the
        // list sizes.
        bus.post(ShareBundle(1, photoList = listOf(MediaItem("/p", 100), MediaItem("/q", 200))))
        bus.post(ShareBundle(2, videoList = listOf(MediaItem("/v", 50))))
        bus.post(ShareBundle(3, documentsList = listOf(DocumentItem("/d", "d", 25))))
        bus.post(ShareBundle(5, audioList = listOf(MusicItem("/m", "m", 5))))
        bus.post(ShareBundle(6, contactList = listOf(ContactItem("a", "1"), ContactItem("b", "2"), ContactItem("c", "3"))))
        // A bundle without its list keeps the earlier choice; apps (type 4) are not counted here.
        bus.post(ShareBundle(1))
        bus.post(ShareBundle(4, appList = listOf(AppInfo("x", "com.x"))))
        val counts = listOf(R.id.tv_photo_number, R.id.tv_video_number, R.id.tv_document_number,
            R.id.tv_music_number, R.id.tv_contacts_number).map { text(select, it) }
        assertEquals(listOf("2", "1", "1", "1", "3"), counts)
        // 100 + 200 + 50 + 25 + 5 bytes, and 1024 for each contact.
        assertEquals(380L + 3 * 1024, select.calculateTotalSize())
    }

    @Test
    fun markingMatchesByPathOrPackageAndNeverClears() {
        // Built but not set up: markSelected is called directly and needs no layout.
        val music = Robolectric.buildActivity(WasteSelectActivity::class.java).get()
        val tracks = listOf(MusicItem("/a"), MusicItem("/b"), MusicItem("/c", selected = true))
        // Only /b matches by path; /c was already selected and stays so, and /x matches nothing
        // and is ignored.
        music.markSelected(tracks, listOf(MusicItem("/b"), MusicItem("/x")))
        assertEquals(listOf(false, true, true), tracks.map { it.selected })

        val apps = Robolectric.buildActivity(WasteCleanActivity::class.java).get()
        val installed = listOf(AppInfo("A", "com.a"), AppInfo("B", "com.b"), AppInfo("C", "com.c", isSelect = true))
        // Apps match by package name alone, so an entry with a different label still marks com.a.
        apps.markSelected(installed, listOf(AppInfo("other label", "com.a")))
        assertEquals(listOf(true, false, true), installed.map { it.isSelect })
    }
}
