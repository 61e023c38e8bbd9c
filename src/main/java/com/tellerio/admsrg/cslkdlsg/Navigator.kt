package com.tellerio.admsrg.cslkdlsg

import android.app.Activity
import android.content.Intent
import app.feature.core.notebook.NoteEventListener
import app.feature.core.notebook.NoteItem
import com.google.gson.Gson

object Navigator {
    /**
     * Opens the note editor on note; the listener hears "add" once the editor saved it.
     */
    fun open(activity: Activity, note: NoteItem, listener: NoteEventListener) {
        NoteEditActivity.listener = listener
        val intent = Intent(activity, NoteEditActivity::class.java)
        intent.putExtra(NoteEditActivity.EXTRA_NOTE, Gson().toJson(note))
        activity.startActivity(intent)
    }
}
