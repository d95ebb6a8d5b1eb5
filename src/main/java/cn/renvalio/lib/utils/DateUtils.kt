package cn.renvalio.lib.utils

import java.util.Locale

/** Date and duration text for the album screens. */
object DateUtils {
    /** A duration in ms as "mm:ss", or "h:mm:ss" from one hour on; rounded to the nearest second. */
    @JvmStatic
    fun formatDurationTime(durationMs: Long): String {
        val total = (durationMs.coerceAtLeast(0) + 500) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
