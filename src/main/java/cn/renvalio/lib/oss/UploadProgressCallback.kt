package cn.renvalio.lib.oss

/** Upload progress in bytes; the helpers report a percentage through the two-argument form. */
interface UploadProgressCallback {
    fun onProgress(filePath: String, currentSize: Long, totalSize: Long)

    fun onProgress(filePath: String, progress: Long) {
        onProgress(filePath, progress, 100L)
    }
}
