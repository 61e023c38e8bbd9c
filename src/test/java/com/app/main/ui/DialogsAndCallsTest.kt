/*
 * Robolectric tests for small dialogs and helper calls, with each dialog shown over a
 * SettingActivity that serves only as host. They check which buttons call listeners and close,
 * which message text a dialog fragment shows, and the results of a few text and API helpers.
 */
package com.app.main.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog.TipsConfirmDialog
import app.net.text.ApiException
import app.text.TextCapitalizer
import app.text.buffer.StringNormalizer
import app.ui.datetime.NoteTopBar
import com.data.api.ApiResponse
import com.tordabex.main.MessageDialogFragment
import com.welmeno.replacement.assistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsAndCallsTest {

    private fun host() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun noteTopBarShareCallsTheListenerAndEveryButtonCloses() {
        val activity = host()
        // Each pair is a button and how often it must call the listener: share once, close and
        // home never. A fresh dialog per button keeps the counts apart.
        for ((button, calls) in listOf(R.id.bt_top_floating_share to 1, R.id.bt_top_floating_close to 0, R.id.bt_top_floating_home to 0)) {
            var called = 0
            val dialog = NoteTopBar(activity)
            dialog.setOnActionListener(object : NoteTopBar.OnActionListener {
                override fun onAction() { called++ }
            })
            dialog.show()
            dialog.findViewById<View>(button).performClick()
            assertEquals(calls, called)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun confirmDialogCallsOnConfirmBeforeClosingAndQuitOnlyCloses() {
        val activity = host()
        val dialog = TipsConfirmDialog(activity)
        var showingWhenConfirmed: Boolean? = null
        dialog.listener = object : TipsConfirmDialog.ConfirmListener {
            // Records whether the dialog was still showing at the moment of confirming, which
            // proves that confirm runs before the dialog is dismissed.
            override fun onConfirm() { showingWhenConfirmed = dialog.isShowing }
        }
        dialog.show()
        dialog.findViewById<View>(R.id.bt_quit).performClick()
        assertFalse(dialog.isShowing)
        // Null proves that quit closed the dialog without calling onConfirm.
        assertNull(showingWhenConfirmed)
        dialog.show()
        dialog.findViewById<View>(R.id.bt_commit).performClick()
        assertEquals(true, showingWhenConfirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun messageDialogShowsItsMessageOrTheDefault() {
        val activity = host()
        for ((resId, expected) in listOf(null to activity.getString(R.string.message_default), R.string.app_name to activity.getString(R.string.app_name))) {
            val fragment = MessageDialogFragment()
            fragment.messageResId = resId
            // A tag per run keeps the two fragments apart; idling the main looper runs the pending
            // transaction so the view exists.
            fragment.show(activity.supportFragmentManager, "message$resId")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected, fragment.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
        }
    }

    @Test
    fun publicCalls() {
        // Only the capitalized first letter comes back; a leading digit or null gives an empty
        // string.
        assertEquals("A", TextCapitalizer.capitalize("abc"))
        assertEquals("", TextCapitalizer.capitalize("9abc"))
        assertEquals("", TextCapitalizer.capitalize(null))

        assertEquals("x", StringNormalizer.normalize("x"))
        assertEquals("", StringNormalizer.normalize(null))

        assertEquals("ok", ApiResponse(200, "success", "ok").apiData())
        // Code 500 must throw an ApiException that carries the response's code and message instead
        // of returning the data.
        try {
            ApiResponse(500, "server error", "ok").apiData()
            fail("apiData returned for code 500")
        } catch (e: ApiException) {
            assertEquals(500, e.code)
            assertEquals("server error", e.message)
        }
    }
}
