/*
 * Opens the notebook tab (ll_four) of MainActivity under Robolectric and checks its list, its
 * editor and its edit mode, using notes saved directly into NoteStore. Rows are read after forcing
 * a 1080×1920 measure and layout of the RecyclerView, so the child views exist without a real
 * window. The editor is a separate NoteEditActivity, built from the intent the tab started. Edit
 * mode is checked through the selected-count text, the enabled state of delete, and a confirm
 * dialog that must appear before anything is removed.
 */
package com.tellerio.admsrg.cslkdlsg

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.core.notebook.NoteStore
import app.feature.core.notebook.NoteItem
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotebookTest {

    /**
     * Runs every task due now without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity as the app starts it, switched to the notebook tab. */
    private fun openNotebook(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_four).performClick()
        idle()
        return activity
    }

    private fun rows(activity: MainActivity): List<View> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_notebook)
        // The explicit measure and layout make the RecyclerView create its child rows. Only rows
        // that fit in 1920 px come back.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun rowTexts(activity: MainActivity) =
        rows(activity).map { it.findViewById<TextView>(R.id.tv_note_content)?.text?.toString() }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the editor the app started, checks the text it shows, types [note] and saves. */
    private fun editAndSave(activity: MainActivity, shown: String, note: String) {
        // Each call takes and removes one started intent, so it must follow exactly one add or row
        // tap.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NoteEditActivity::class.java.name, intent.component!!.className)
        val editor = Robolectric.buildActivity(NoteEditActivity::class.java, intent).setup().get()
        assertEquals(shown, editor.findViewById<EditText>(R.id.et_note).text.toString())
        editor.findViewById<EditText>(R.id.et_note).setText(note)
        editor.findViewById<View>(R.id.tv_save).performClick()
        idle()
        // isFinishing shows that saving closes the editor.
        assertTrue(editor.isFinishing)
    }

    @Test
    fun listShowsEmptyViewOrNotesNewestFirst() {
        val activity = openNotebook()
        // A single null row whose view holds tv_empty is the empty view. With no notes, the edit
        // button is hidden.
        assertEquals(listOf<String?>(null), rowTexts(activity))
        assertTrue(rows(activity)[0].findViewById<View>(R.id.tv_empty) != null)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_notebook_edit).visibility)

        // The test leaves the tab and comes back so the list reloads with the two saved notes.
        NoteStore.save(NoteItem(note = "first"))
        NoteStore.save(NoteItem(note = "second"))
        activity.findViewById<View>(R.id.ll_one).performClick()
        activity.findViewById<View>(R.id.ll_four).performClick()
        idle()
        // Newest first: "second" was saved last and shows on top, and the edit button appears.
        assertEquals(listOf("second", "first"), rowTexts(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_notebook_edit).visibility)
    }

    @Test
    fun addThenOpenAndChangeANote() {
        val activity = openNotebook()
        activity.findViewById<View>(R.id.iv_notebook_add).performClick()
        editAndSave(activity, "", "buy milk")
        assertEquals(listOf("buy milk"), NoteStore.queryAll().map { it.note })
        assertEquals(listOf("buy milk"), rowTexts(activity))

        rows(activity)[0].performClick()
        // The editor opens with the row's text filled in. Saving changes that note rather than
        // adding one, so the store still holds exactly one note.
        editAndSave(activity, "buy milk", "buy bread")
        assertEquals(listOf("buy bread"), NoteStore.queryAll().map { it.note })
        assertEquals(listOf("buy bread"), rowTexts(activity))
    }

    @Test
    fun editModeSelectsCountsAndClears() {
        NoteStore.save(NoteItem(note = "a"))
        NoteStore.save(NoteItem(note = "b"))
        val activity = openNotebook()
        val panel = activity.findViewById<View>(R.id.ly_edit_funciton)
        val delete = activity.findViewById<View>(R.id.tv_delete)
        activity.findViewById<View>(R.id.iv_notebook_edit).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        // In edit mode the edit button's label changes to the cancel text, and each row shows its
        // selector.
        assertEquals("取消", text(activity, R.id.iv_notebook_edit))
        assertTrue(rows(activity).all { it.findViewById<View>(R.id.iv_picture_selector).visibility == View.VISIBLE })

        // Selecting one row makes the count 1 and enables delete.
        rows(activity)[0].findViewById<View>(R.id.iv_picture_selector).performClick()
        assertEquals("已选1个", text(activity, R.id.tv_selector_number))
        assertTrue(delete.isEnabled)

        val all = activity.findViewById<View>(R.id.iv_all_selector)
        // The all selector toggles: the first tap selects both notes, the second clears both and
        // disables delete.
        all.performClick()
        assertEquals("已选2个", text(activity, R.id.tv_selector_number))
        all.performClick()
        assertEquals("已选0个", text(activity, R.id.tv_selector_number))
        assertFalse(delete.isEnabled)

        // Leaving edit mode with everything selected resets the count to 0 and hides the
        // selectors. After entering again, one tap on all selects both notes, so the toggle starts
        // over from none.
        all.performClick()
        activity.findViewById<View>(R.id.iv_notebook_edit).performClick()
        assertEquals(View.GONE, panel.visibility)
        assertEquals("编辑", text(activity, R.id.iv_notebook_edit))
        assertEquals("已选0个", text(activity, R.id.tv_selector_number))
        assertTrue(rows(activity).all { it.findViewById<View>(R.id.iv_picture_selector).visibility == View.GONE })
        activity.findViewById<View>(R.id.iv_notebook_edit).performClick()
        all.performClick()
        assertEquals("已选2个", text(activity, R.id.tv_selector_number))
    }

    @Test
    fun deleteAsksThenRemovesExactlyTheSelected() {
        listOf("a", "b", "c").forEach { NoteStore.save(NoteItem(note = it)) }
        val activity = openNotebook()
        activity.findViewById<View>(R.id.iv_notebook_edit).performClick()
        // With nothing selected, delete shows a toast and opens no dialog.
        activity.findViewById<View>(R.id.tv_delete).performClick()
        assertEquals("请选择要删除的照相", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // Rows show newest first (c, b, a), so row 1 is "b".
        rows(activity)[1].findViewById<View>(R.id.iv_picture_selector).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("是否删除照相", dialog.findViewById<TextView>(R.id.tv_delete_message).text.toString())
        dialog.findViewById<View>(R.id.tv_delete_confirm).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The store keeps saving order (a, c) while the list shows c, a. Confirming the delete
        // also closes the edit panel.
        assertEquals(listOf("a", "c"), NoteStore.queryAll().map { it.note })
        assertEquals(listOf("c", "a"), rowTexts(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ly_edit_funciton).visibility)
    }
}
