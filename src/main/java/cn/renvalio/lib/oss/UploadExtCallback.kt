/*
 * Adds callback variants that carry an ext map. The plain callbacks forward to these with an empty
 * map, so implementers only write the ext versions.
 */
package cn.renvalio.lib.oss

interface UploadExtCallback : UploadCallback {
    fun onSuccess(filePath: String, key: String, fullUrl: String, ext: Map<String, Any>)
    fun onFailed(code: Int, message: String, filePath: String, ext: Map<String, Any>)

    override fun onSuccess(filePath: String, key: String, fullUrl: String) {
        onSuccess(filePath, key, fullUrl, emptyMap())
    }

    override fun onFailed(code: Int, message: String, filePath: String) {
        onFailed(code, message, filePath, emptyMap())
    }

}
