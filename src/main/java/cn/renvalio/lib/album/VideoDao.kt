/*
 * Loads one page of the device's videos from the MediaStore files table in an onIo block and hands
 * the parsed list to a VideoListener. refresh builds its filter from getSelection and
 * getSelectionArgs, whose placeholders and arguments must stay in step, and pages through query
 * arguments on Android R and later or through the sort clause before that. parse turns each cursor
 * row into a LocalMedia. The shared isRefresh flag lets only one query run at a time.
 */
package cn.renvalio.lib.album

import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils

import cn.renvalio.commonlib.App
import cn.renvalio.entity.LocalMedia
import cn.renvalio.kmm.utils.log
import cn.renvalio.router.utils.onIo

import java.util.Locale

object VideoDao {
    /**
     * Passing this as bucketId lists videos from every folder; any other value,
     * DEFAULT_DIR_BUCKET_ID included, becomes a bucket_id filter.
     */
    const val DEFAULT_ALL_BUCKET_ID = -1L
    const val DEFAULT_DIR_BUCKET_ID = -2L
    private const val MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE
    private const val BUCKET_ID = MediaStore.Video.Media.BUCKET_ID
    private const val BUCKET_DISPLAY_NAME = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    private const val DURATION = MediaStore.Video.Media.DURATION
    private const val ORIENTATION = MediaStore.Video.Media.ORIENTATION
    @Volatile
    private var isRefresh: Boolean = false

    /**
     * pageCount is zero-based: pageCount 2 with pageSize 60 skips 120 rows and returns at most the
     * next 60, newest modification date first. The listener is called from inside the onIo block.
     */
    fun refresh(
        pageCount: Int = 0,
        pageSize: Int = 60,
        bucketId: Long = DEFAULT_ALL_BUCKET_ID,
        block: VideoListener
    ) {
        val videoList = mutableListOf<LocalMedia>()
        // Overlapping calls are dropped while one is running, and the dropped caller's listener is
        // never called. If the query itself throws, the listener is not called either. The check and
        // the set are one step, so calls started together can't both pass.
        onIo {
            synchronized(this@VideoDao) { if (isRefresh) return@onIo; isRefresh = true }
            try {
                val contentResolver = App.appContext.contentResolver
                val contentUri = MediaStore.Files.getContentUri("external")
                var cursor: Cursor? = null
                // From Android R, offset and limit go in as query arguments. In both branches a
                // null projection asks for every column, which parse then reads by name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val queryArgs = Bundle().apply {
                        putString(ContentResolver.QUERY_ARG_SQL_SELECTION, getSelection(bucketId))
                        putStringArray(
                            ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                            getSelectionArgs(bucketId)
                        )
                        putString(
                            ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
                        )
                        putInt(ContentResolver.QUERY_ARG_OFFSET, pageCount * pageSize)
                        putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                    }
                    cursor = contentResolver.query(
                        contentUri,
                        null,
                        queryArgs,
                        null
                    )
                } else {
                    // Older platforms take paging as part of the sort order clause
                    val sortOrder =
                        (MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" + " limit " + pageSize + " offset " + (pageCount * pageSize))
                    cursor = contentResolver.query(
                        contentUri,
                        null,
                        getSelection(bucketId),
                        getSelectionArgs(bucketId),
                        sortOrder
                    )
                }

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val media = parse(LocalMedia(), cursor)
                            videoList.add(media)
                        } while (cursor.moveToNext())
                    }
                } finally {
                    // The listener is called even if parse threw part way, so it may get only the
                    // rows read before the failure; that exception then reaches the catch below
                    // and is logged. A null or empty cursor gives an empty list.
                    cursor?.close()
                    block.success(videoList)
                }
            } catch (e: Exception) {
                log(e)
            }

            // Reached after success and after a logged failure, so the next refresh can run.
            isRefresh = false
        }
    }

    /**
     * Fills media from the current row and returns the same object. Each column is found with
     * getColumnIndexOrThrow, so a missing column throws and ends the page read.
     */
    private fun parse(media: LocalMedia, data: Cursor): LocalMedia {
        val id = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
        val bucketId =
            data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID))
        val displayName =
            data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
        val bucketName =
            data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
        val absolutePath = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        val mimeType =
            data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
        media.id = id
        media.bucketId = bucketId
        media.displayName = displayName
        media.bucketDisplayName = bucketName
        media.absolutePath = absolutePath
        media.mimeType = mimeType;
        // An unknown stored MIME type is replaced by the type MediaUtils.getMimeType gives for the
        // path, unless that comes back empty.
        if (MediaUtils.hasMimeTypeOfUnknown(mimeType)) {
            val pathMimeType = MediaUtils.getMimeType(media.absolutePath)
            media.mimeType = if (TextUtils.isEmpty(pathMimeType)) mimeType else pathMimeType
        }
        media.path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            MediaUtils.getRealPathUri(media.id, media.mimeType)
        else media.absolutePath
        media.orientation = data.getInt(data.getColumnIndexOrThrow(ORIENTATION))
        media.duration = data.getLong(data.getColumnIndexOrThrow(DURATION))
        media.size = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
        media.dateAdded =
            data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
        // For orientation 90 or 270 the stored sizes are swapped: WIDTH 1920, HEIGHT 1080 and
        // orientation 90 give width 1080 and height 1920. Any other orientation, 0 and 180
        // included, keeps them as stored.
        if (media.orientation == 90 || media.orientation == 270) {
            media.width = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
            media.height = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
        } else {
            media.width = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
            media.height = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
        }
        return media
    }

    /**
     * For the all-buckets id this yields (media_type=? AND duration range) AND size range; any
     * other id also appends AND bucket_id=?, giving two placeholders instead of one.
     */
    private fun getSelection(bucketId: Long): String {
        val selection = getDurationCondition();
        return if (bucketId == DEFAULT_ALL_BUCKET_ID) {
            ("(" + MEDIA_TYPE + "=?" + getVideoMimeTypeCondition()
                    + " AND " + selection + ")"
                    + " AND " + (getFileSizeCondition()))
        } else ("(" + MEDIA_TYPE + "=?" + getVideoMimeTypeCondition()
                + " AND " + selection
                + ")" + " AND " + getFileSizeCondition() + " AND " + BUCKET_ID + "=?")
    }

    /**
     * Arguments follow placeholder order: the video media type, then the bucket id as text when a
     * bucket is chosen.
     */
    private fun getSelectionArgs(bucketId: Long): Array<String> {
        return if (bucketId == DEFAULT_ALL_BUCKET_ID) {
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        } else arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()) + bucketId.toString()
    }

    /**
     * Yields 0 <= duration and duration <= Long.MAX_VALUE; under SQL comparison rules a row with a
     * null duration fails it and is left out.
     */
    private fun getDurationCondition(): String {
        val maxS = Long.MAX_VALUE
        return String.format(
            Locale.CHINA,
            "%d <%s duration and duration <= %d",
            Math.max(0L, 0L),
            "=",
            maxS
        );
    }

    /**
     * Yields the same range on _size, so rows with a null size are left out.
     */
    private fun getFileSizeCondition(): String {
        val maxS = Long.MAX_VALUE
        return String.format(
            Locale.CHINA, "%d <%s _size and _size <= %d",
            Math.max(0, 0), "=", maxS
        );
    }

    /**
     * The result is joined straight after media_type=?, so any text returned must begin with its
     * own operator, such as " AND ".
     */
    private fun getVideoMimeTypeCondition(): String {
        return ""
    }
}
