package app.media.report.stats.bean

import java.io.Serializable

/**
 * A document file. A data class: the document picker keeps its selection as a list and matches
 * items passed in through the intent by equality.
 */
data class DocumentItem(
    val path: String = "",
    val name: String = "",
    val size: Long = 0
) : Serializable
