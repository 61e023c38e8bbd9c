package app.feature.core.notebook

/**
 * One note of the notebook. id 0 marks a note that was never saved; editing and selected are
 * list state only and are not stored.
 */
data class NoteItem(
    var id: Int = 0,
    var note: String = "",
    var sizes: List<Int> = NoteStore.defaultSizes(),
    var time: Long = 0L,
    @Transient var editing: Boolean = false,
    @Transient var selected: Boolean = false
)
