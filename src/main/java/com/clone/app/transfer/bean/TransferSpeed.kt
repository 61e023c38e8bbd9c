package com.clone.app.transfer.bean

import android.os.SystemClock
import com.clone.app.transfer.manager.TransferManager
import java.util.Locale

/** The countdown and the speed shown while transferring. */
object TransferSpeed {

    /** The rate the countdown assumes: 1 MiB a second, a slow Wi-Fi link. */
    private const val BYTES_PER_SECOND = 1024L * 1024

    /** Added to every countdown: the time the two phones need to open the link. */
    private const val SETUP_SECONDS = 10

    class Time(val hour: Int, val minute: Int, val second: Int)

    private var lastBytes = 0L
    private var lastTime = 0L

    /** Seconds the transfer of [bytes] is given. */
    fun estimateSeconds(bytes: Long): Int =
        SETUP_SECONDS + ((bytes + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND).toInt()

    fun formatTime(seconds: Int): Time = Time(seconds / 3600, seconds % 3600 / 60, seconds % 60)

    /** The speed since the previous call, e.g. "1.5MB/s" or "320.0KB/s". */
    fun speedText(): String {
        val now = SystemClock.elapsedRealtime()
        val bytes = TransferManager.movedBytes
        val perSecond = if (now > lastTime && bytes >= lastBytes) (bytes - lastBytes) * 1000.0 / (now - lastTime) else 0.0
        lastTime = now
        lastBytes = bytes
        return if (perSecond >= BYTES_PER_SECOND) {
            String.format(Locale.US, "%.1fMB/s", perSecond / BYTES_PER_SECOND)
        } else {
            String.format(Locale.US, "%.1fKB/s", perSecond / 1024)
        }
    }
}
