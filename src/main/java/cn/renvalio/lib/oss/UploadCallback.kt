package cn.renvalio.lib.oss

/** Result of one upload: the local path, the key in the bucket and the full URL that serves it. */
interface UploadCallback {
    fun onSuccess(filePath: String, key: String, fullUrl: String)
    fun onFailed(code: Int, message: String, filePath: String)
}
