package app.text

/**
 * An item that a list indexes by a text key (e.g. a contact by its pinyin).
 */
interface IndexedItem {
    val itemForIndex: String
}
