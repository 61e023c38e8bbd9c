package app.media.report.stats.model

import java.io.Serializable

/** One row of the transfer screens: how many items of [type] are through, out of [total]. */
class TransferProgress(
    var type: Int,
    var received: Int,
    var total: Int
) : Serializable {

    /** [progress] items are through so far. */
    fun updateSpeed(progress: Int) {
        received = progress
    }
}
