package app.feature.core.notebook

/**
 * Told when a note changes; the editor reports "add" after it saved a note.
 */
interface NoteEventListener {
    fun onStatusChanged(status: String)
}
