/*
 * Reads image rows from the external MediaStore files table, leaving out GIF, WebP, three BMP
 * variants and HEIC, and serves two callers. dirList groups every matching row into albums with
 * counts and covers. refresh reads one page of image files on the IO pool and hands them to an
 * ImageListener. Both build their WHERE clause from the same pieces: a media-type placeholder
 * followed by the MIME exclusions, plus, for refresh, a size range and an optional bucket filter.
 * getSelectionArgs must supply one argument per placeholder, in that order. Rows come
 * newest-modified first, and a volatile flag shared by all refresh calls lets only one run at a
 * time.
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
import cn.renvalio.entity.LocalMediaAlbum
import cn.renvalio.kmm.utils.log
import cn.renvalio.router.utils.onIo
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import kotlin.math.max

/**
 * Builds MediaStore image queries for the album picker; both queries pass MEDIA_TYPE_IMAGE as the
 * media type arg.
 */
object ImageDao {
    /**
     * Each fragment starts with " AND (" so it can follow the media-type test directly;
     * getImageMimeTypeCondition joins all six.
     */
    private val NOT_GIF = " AND (" + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif')"
    private val NOT_WEBP = " AND (" + MediaStore.MediaColumns.MIME_TYPE + "!='image/webp')"
    private val NOT_BMP = " AND (" + MediaStore.MediaColumns.MIME_TYPE + "!='image/bmp')"
    private val NOT_XMS_BMP = " AND (" + MediaStore.MediaColumns.MIME_TYPE + "!='image/x-ms-bmp')"
    private val NOT_VND_WAP_BMP = " AND (" + MediaStore.MediaColumns.MIME_TYPE + "!='image/vnd.wap.wbmp')"
    private val NOT_HEIC = " AND (" + MediaStore.MediaColumns.MIME_TYPE + "!='image/heic')"
    /**
     * Short aliases for column names used in the selection strings and in parse.
     */
    private val MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE
    private val BUCKET_DISPLAY_NAME = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    private val BUCKET_ID = MediaStore.MediaColumns.BUCKET_ID
    private val ORIENTATION = MediaStore.MediaColumns.ORIENTATION
    private val DURATION = MediaStore.MediaColumns.DURATION

    /**
     * Marks the combined album in dirList and, in refresh and the selection helpers, means no
     * bucket filter.
     */
    const val DEFAULT_ALL_BUCKET_ID = -1L
    const val DEFAULT_DIR_BUCKET_ID = -2L

    /**
     * Runs one query on the calling thread and returns albums sorted by image count, largest
     * first, with the combined album at index 0 when present; a null or empty cursor gives an
     * empty list.
     */
    @JvmStatic
    fun dirList(): List<LocalMediaAlbum> {
        val contentResolver = App.appContext.contentResolver

        val contentUri =
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL) // 只查询图片
        val albums = ArrayList<LocalMediaAlbum>()

        val selection =
            "$MEDIA_TYPE=?${getImageMimeTypeCondition()}"
        contentResolver.query(
            contentUri,
            null,
            selection,
            getSelectionArgs(DEFAULT_ALL_BUCKET_ID),
            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        )?.use {
            // An empty result returns before the combined album is built, so albums.first() below
            // is only reached with at least one album.
            if (it.count <= 0) {
                return@use
            }
            // One LocalMedia is reused for every row; parse overwrites it, so its values are
            // copied into the album before the next row is read.
            val localMedia = LocalMedia()
            // Bucket ids that already have an album; the first row seen for a bucket, the newest
            // by the sort order, becomes its cover.
            val idRecord = HashSet<Long>()
            val buckets = HashMap<Long, Long>() //(图片的bucketId，图夹下的图片数量)
            var allCount = 0
            it.moveToFirst()
            do {
                val media = parse(localMedia, it)
                // Counting happens before the duplicate check, so every row adds to its bucket;
                // continue in a do-while still runs moveToNext, so later rows of a bucket only
                // raise its count.
                val bucketCount = buckets[media.bucketId]
                buckets[media.bucketId] = (bucketCount ?: 0L) + 1
                if (idRecord.contains(media.bucketId)) {
                    continue
                }
                val directory = LocalMediaAlbum()
                directory.bucketId = media.bucketId
                directory.bucketDisplayName = media.bucketDisplayName
                directory.bucketDisplayCover = media.path
                directory.bucketDisplayMimeType = media.mimeType

                albums.add(directory)
                idRecord.add(media.bucketId)
            } while (it.moveToNext())
            // Example: bucket A with 3 rows and bucket B with 2 give A 3, B 2 and a combined total
            // of 5.
            for (directory in albums) {
                val count = buckets[directory.bucketId]
                if (count != null) {
                    directory.totalCount = count.toInt()
                    allCount += directory.totalCount
                }
            }
            // The combined album borrows the first album's cover, which came from the newest row
            // overall.
            val allDirectory = LocalMediaAlbum()
            allDirectory.bucketDisplayName = "全部"
            allDirectory.bucketId = DEFAULT_ALL_BUCKET_ID
            allDirectory.totalCount = allCount
            val firstDirectory = albums.first()
            allDirectory.bucketDisplayCover = firstDirectory.bucketDisplayCover
            allDirectory.bucketDisplayMimeType = firstDirectory.bucketDisplayMimeType
            albums.add(0, allDirectory)
        }
        // sortByDescending is stable, so the combined album, whose count is the sum of all others,
        // stays first even when it ties with a single album; the example above becomes combined 5,
        // A 3, B 2.
        if (albums.size > 1) {
            albums.sortByDescending { it.totalCount }
        }
        return albums
    }

    /**
     * Fills the given media from the cursor's current row and returns that same instance; every
     * column is looked up by name, and a missing one throws.
     */
    private fun parse(media: LocalMedia, data: Cursor): LocalMedia {
        media.id = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
        media.bucketId =
            data.getLong(data.getColumnIndexOrThrow(BUCKET_ID))
        media.displayName = data
            .getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
        media.bucketDisplayName = data
            .getString(data.getColumnIndexOrThrow(BUCKET_DISPLAY_NAME))
        media.absolutePath = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        media.mimeType = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
        // When MediaUtils reports the stored type as unknown, the type MediaUtils derives from the
        // file path replaces it unless that comes back empty.
        if (MediaUtils.hasMimeTypeOfUnknown(media.mimeType)) {
            val curMimeType: String? = MediaUtils.getMimeType(media.absolutePath)
            media.mimeType = if (TextUtils.isEmpty(curMimeType)) media.mimeType else curMimeType
        }
        // From Android Q on, path is built by MediaUtils from the row id and MIME type; earlier
        // versions use the file path as is.
        media.path = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) MediaUtils.getRealPathUri(
            media.id,
            media.mimeType
        ) else media.absolutePath
        media.orientation =
            data.getInt(data.getColumnIndexOrThrow(ORIENTATION))
        media.duration = data.getLong(data.getColumnIndexOrThrow(DURATION))
        media.size = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
        media.dateAdded =
            data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
        // 图片旋转了
        if (media.orientation == 90 || media.orientation == 270) {
            // Example: a row stored as 4000 wide and 3000 high with orientation 90 yields width
            // 3000 and height 4000.
            media.width = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
            media.height = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
        } else {
            media.width = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
            media.height = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
        }
        return media
    }

    /**
     * Shared by all refresh calls; set under the lock and cleared at the end of each run that got
     * past the check.
     */
    @Volatile
    private var isRefresh = false
    /**
     * Pages are zero-based, so pageCount 2 with pageSize 60 reads rows 120 to 179. A bucketId of
     * DEFAULT_ALL_BUCKET_ID means all buckets.
     */
    fun refresh(pageCount: Int = 0, pageSize: Int = 60, bucketId: Long = DEFAULT_ALL_BUCKET_ID, block: ImageListener) {
        onIo {
            // A call made while another is running is dropped, and its block is never called.
            // The check and the set are one step, so two calls on the IO pool can't both pass.
            synchronized(this@ImageDao) {
                if (isRefresh) {
                    return@onIo        //防止重复请求
                }
                isRefresh = true
            }
            // Declared outside the inner try so the finally can hand over whatever was read, even
            // if reading stops early.
            val imageList = ArrayList<File>()
            try {
                val contentResolver = App.appContext.contentResolver
                val contentUri =
                    MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
                // 针对Android 11以下的版本
                var orderByAndLimit =
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
                // 最新的PageSize数量图片
                var cursor: Cursor? = null
                // The limit and offset travel inside the sort-order string, which only the pre-R
                // branch uses; from Android R on, paging goes through QUERY_ARG_OFFSET and
                // QUERY_ARG_LIMIT in a Bundle instead.
                orderByAndLimit += " limit $pageSize offset ${pageCount * pageSize}"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val queryArgs =
                        Bundle()
                    queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        getSelection(bucketId)
                    )
                    queryArgs.putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        getSelectionArgs(bucketId)
                    )
                    queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
                    )
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, pageCount * pageSize)
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                    cursor = contentResolver.query(contentUri, null, queryArgs, null)
                } else {
                    cursor = contentResolver.query(contentUri, null, ImageDao.getSelection(bucketId), ImageDao.getSelectionArgs(bucketId), orderByAndLimit) //不传必须的args，无法过滤，这里加上args
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val filePath = cursor.getString(cursor.getColumnIndex(
                                MediaStore.MediaColumns.DATA))
                            if (filePath.isNullOrEmpty()) {
                                continue
                            }
                            val file = File(filePath)
                            if (!file.exists() || file.length() < 50) { // 跳过不存在或小于50字节的文件
                                continue
                            }
                            imageList.add(file)
                        } while (cursor.moveToNext())
                    }
                } finally {
                    // The listener is called here, so it also receives a partial or empty list
                    // when reading the cursor throws; a throw from query itself skips the listener
                    // and is only logged.
                    cursor?.close()
                    block.success(imageList)
                }
            } catch (e: Exception) {
                e.log()
            }
            // Cleared after the catch, so a failed run, or one whose listener threw, still lets
            // the next refresh through.
            isRefresh = false
        }
    }

    /**
     * Builds the WHERE clause whose placeholders match getSelectionArgs: the media type first,
     * then the bucket id only for a specific bucket.
     */
    private fun getSelection(bucketId: Long): String {
        return if (bucketId == DEFAULT_ALL_BUCKET_ID) "($MEDIA_TYPE=?${getImageMimeTypeCondition()}) AND ${getFileSizeCondition()}" else "($MEDIA_TYPE=?${getImageMimeTypeCondition()}) AND ${getFileSizeCondition()} AND $BUCKET_ID=?"
    }

    /**
     * Example: bucket 42 gives the image media type followed by "42"; DEFAULT_ALL_BUCKET_ID gives
     * the media type alone.
     */
    private fun getSelectionArgs(bucketId: Long): Array<String> {
        return if (bucketId == DEFAULT_ALL_BUCKET_ID) {
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
        } else {
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()) + bucketId.toString()
        }
    }



    /**
     * Produces "0 <= SIZE and SIZE <= Long.MAX_VALUE" with the real column name, so any row with a
     * size is kept; in SQL a NULL size fails both tests.
     */
    private fun getFileSizeCondition(): String {
        val minSize = max(0, 0)
        val maxSize = Long.MAX_VALUE
        return String.format(Locale.CHINA, "%d <%s ${MediaStore.MediaColumns.SIZE} and ${MediaStore.MediaColumns.SIZE} <= %d", minSize, "=", maxSize)
    }

    /**
     * Yields six AND clauses that drop GIF, WebP, three BMP variants and HEIC by MIME type.
     */
    private fun getImageMimeTypeCondition(): String {
        return "$NOT_GIF$NOT_WEBP$NOT_BMP$NOT_XMS_BMP$NOT_VND_WAP_BMP$NOT_HEIC"
    }
}
