/*
 * Pure string and time helpers. The extension is the text after the last dot in the final path
 * segment, once a "#" fragment and then a "?" query are cut off. For example, "a/b.tar.gz?x=1#y"
 * gives "gz".
 */
package cn.renvalio.lib.oss.aws

import java.text.SimpleDateFormat
import java.util.Date

object AwsUtils {
    fun getFileExtensionFromUrl(url: String): String {
        var url = url
        val fragment = url.lastIndexOf('#')
        // A "#" or "?" at index 0 is not treated as a separator.
        if (fragment > 0) {
            url = url.substring(0, fragment)
        }
        val query = url.lastIndexOf('?')
        if (query > 0) {
            url = url.substring(0, query)
        }
        val filenamePos = url.lastIndexOf('/')
        val filename = if (0 <= filenamePos) url.substring(filenamePos + 1) else url

        if (filename.isNotEmpty()) {
            val dotPos = filename.lastIndexOf('.')
            return if (0 <= dotPos) {
                filename.substring(dotPos + 1)
            } else ""
        }
        return ""
    }

    fun formatTime(timeMillis: Long, format: String): String {
        // The pattern is applied in the device's default locale and time zone.
        val sdf = SimpleDateFormat(format)
        return sdf.format(Date(timeMillis))
    }
}
