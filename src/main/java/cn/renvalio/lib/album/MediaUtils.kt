package cn.renvalio.lib.album

import android.content.ContentUris
import android.provider.MediaStore
import android.webkit.MimeTypeMap

/** MIME type and content-uri helpers for the MediaStore rows the album daos read. */
object MediaUtils {
    /** True when MediaStore gave no usable type (missing, or a generic "type/any" one). */
    @JvmStatic
    fun hasMimeTypeOfUnknown(mimeType: String?): Boolean =
        mimeType.isNullOrEmpty() || mimeType.endsWith("/*") || mimeType == "application/octet-stream"

    /** The type guessed from the path's file extension, or null. */
    @JvmStatic
    fun getMimeType(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val ext = path.substringAfterLast('.', "").substringBefore('?').lowercase()
        return if (ext.isEmpty()) null else MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    /** The content:// uri of the row [id] in the images, videos or audio table, by its type. */
    @JvmStatic
    fun getRealPathUri(id: Long, mimeType: String?): String {
        val base = when {
            mimeType?.startsWith("video") == true -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            mimeType?.startsWith("audio") == true -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        return ContentUris.withAppendedId(base, id).toString()
    }
}
