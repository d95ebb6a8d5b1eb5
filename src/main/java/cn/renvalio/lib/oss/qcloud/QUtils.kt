/*
 * Helpers for building object keys: one pulls a file extension out of a path or URL, and one
 * formats a millisecond time with a pattern.
 */
package cn.renvalio.lib.oss.qcloud

import java.text.SimpleDateFormat
import java.util.Date

object QUtils {

    fun getFileExtensionFromUrl(url: String): String {
        var url = url
        var fileExtension = ""
        //移除链接携带#号参数部分
        val hashTag = url.lastIndexOf('#')
        if (hashTag > 0) {
            url = url.substring(0, hashTag)
        }
        //移除链接携带?号参数部分
        val question = url.lastIndexOf('?')
        if (question > 0) {
            url = url.substring(0, question)
        }
        //移除链接携带/(路径)部分
        val slash = url.lastIndexOf('/')
        if (slash >= 0) {
            url = url.substring(slash + 1)
        }

        if (url.isNotEmpty()) {
            //获取后缀
            val dot = url.lastIndexOf('.')
            if (dot >= 0) {
                fileExtension = url.substring(dot + 1)
            }
        }

        return fileExtension
    }

    fun formatTime(time: Long, format: String?): String {
        // Uses the device's default locale and time zone.
        return SimpleDateFormat(format).format(Date(time))
    }

}
