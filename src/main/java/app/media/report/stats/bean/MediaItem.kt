package app.media.report.stats.bean

import java.io.Serializable

/**
 * A photo or video found in MediaStore. Pickers match items by path; isSelected is the picker's
 * check mark.
 */
class MediaItem(
    var path: String = "",
    var size: Long = 0,
    var isSelected: Boolean = false
) : Serializable
