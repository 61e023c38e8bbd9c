package app.media.report.stats.bean

import java.io.Serializable

/**
 * An audio track found in MediaStore. The music picker matches items by path; selected is its
 * check mark.
 */
class MusicItem(
    var path: String = "",
    var name: String = "",
    var size: Long = 0,
    var selected: Boolean = false
) : Serializable
