/*
 * Upload error that carries a numeric code, a message and an optional cause.
 */
package cn.renvalio.lib.oss

data class UploadException(var code: Int, override var message: String, var throwable: Throwable? = null) : Exception(message, throwable)
