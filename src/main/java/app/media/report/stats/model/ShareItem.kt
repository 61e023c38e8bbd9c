/*
 * Serializable share entry made of a type code, an optional path and an optional contact name and
 * phone, all left null unless given.
 */
package app.media.report.stats.model

import java.io.Serializable

data class ShareItem(
    var type: Int = 1,
    var path: String? = null,
    var constactName: String? = null,
    var constactPhone: String? = null

) : Serializable {

    override fun toString(): String {
        return "KFSJEGGSFYB(type=$type, path=$path, constactName=$constactName, constactPhone=$constactPhone)"
    }
}
