/*
 * Serializable contact whose index key is its pinyin rather than its name, so indexing sees a
 * blank key until pinyin is set.
 */
package app.media.report.stats.model

import app.text.IndexedItem
import java.io.Serializable

class ContactItem(
    var name: String = "",
    var phone: String = ""

) : IndexedItem, Serializable {
    var pinyin: String = ""

    override val itemForIndex: String
        get() = pinyin

    var isSelect: Boolean = false
}
