package cn.renvalio.lib.oss

import java.text.SimpleDateFormat
import java.util.Date

object Utils {
    /** The text after the last dot of the last path segment, without query and fragment; "" if none. */
    @JvmStatic
    fun getFileExtensionFromUrl(url: String): String? {
        var u = url
        u.lastIndexOf('#').let { if (it > 0) u = u.substring(0, it) }
        u.lastIndexOf('?').let { if (it > 0) u = u.substring(0, it) }
        u = u.substring(u.lastIndexOf('/') + 1)
        val dot = u.lastIndexOf('.')
        return if (dot >= 0) u.substring(dot + 1) else ""
    }

    @JvmStatic
    fun formatTime(time: Long, format: String): String = SimpleDateFormat(format).format(Date(time))
}
