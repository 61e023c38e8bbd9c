package app.feature.core.notebook

import android.text.TextUtils
import app.text.ExtraStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The notes' store: one JSON list in the app's storage, in the order the notes were last saved.
 * Each call decodes the stored JSON afresh.
 */
object NoteStore {
    private const val KEY_NOTES = "ddnz_notebook"

    /**
     * Text sizes (sp) a new note starts with: the editor shows the note's text in the first.
     */
    fun defaultSizes(): List<Int> = listOf(16)

    fun queryAll(): ArrayList<NoteItem> {
        val json = ExtraStore.getString(KEY_NOTES)
        if (TextUtils.isEmpty(json)) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<List<NoteItem>>() {}.type)
    }

    private fun saveAll(list: List<NoteItem>) {
        ExtraStore.putString(KEY_NOTES, if (list.isEmpty()) "" else Gson().toJson(list))
    }

    /**
     * Stores the note: a new one (id 0) gets one more than the highest stored id; a stored one is
     * replaced and moves to the end, as the most recently saved.
     */
    fun save(note: NoteItem) {
        val list = queryAll()
        if (note.id == 0) {
            note.id = (list.maxOfOrNull { it.id } ?: 0) + 1
        }
        list.removeAll { it.id == note.id }
        note.time = System.currentTimeMillis()
        list.add(note)
        saveAll(list)
    }

    fun delete(note: NoteItem) {
        val list = queryAll()
        list.removeAll { it.id == note.id }
        saveAll(list)
    }
}
