/*
 * Sends local files, lists of paths or raw bytes to cloud storage by routing each one through the
 * File overload of uploadFile, which then calls the subclass's path-based uploadFile. The File
 * overload checks that the file exists and then runs syncAuth inside onIo. It then switches to the
 * main dispatcher, fills a LogEntity and wraps the caller's callbacks so every result is both
 * forwarded and sent through LogUtil. uploadFiles loops over that overload, and uploadBytes first
 * writes the bytes to a temp file. Subclasses supply authentication, cancellation and the transfer
 * itself, while config supplies the channel and urlPrefix used in logs.
 */
package cn.renvalio.lib.oss

import android.text.TextUtils
import cn.renvalio.commonlib.utils.FileUtil
import cn.renvalio.lib.oss.config.CloudStorageServiceConfig
import cn.renvalio.router.utils.onIo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class CloudStorageService(var config: CloudStorageServiceConfig) {
    /**
     * Runs on the IO side before every upload; an UploadException with code -4, as raised by
     * throwGetTokenError, ends that upload.
     */
    @Throws(UploadException::class)
    protected abstract suspend fun syncAuth()
    abstract fun cancelByPath(path: String)

    /**
     * Subclass transfer hook; whatever it reports to uploadExtCallback is logged and forwarded to
     * the caller by the File overload.
     */
    protected abstract fun uploadFile(
        uploadUrl: String? = null, // 文件上传到云端的路径，null表示随机名称
        path: String, // 本地文件路径
        channel: String? = null,
        uploadExtCallback: UploadExtCallback? = null,
        uploadProgressCallback: UploadProgressCallback? = null
    )

    @JvmOverloads
    fun uploadFile(
        file: File, // 本地文件
        uploadUrl: String? = null, // 文件上传到云端的路径，null表示随机名称
        channel: String? = null,
        uploadCallback: UploadCallback? = null,
        uploadProgressCallback: UploadProgressCallback? = null
    ) {
        // A missing file fails at once with code -6 and only an event log, without running auth or
        // the upload.
        if (!file.exists()) {
            uploadCallback?.onFailed(-6, "file not exists", file.absolutePath)
            LogUtil.logService?.addEventIts(
                "info",
                "upload",
                "check",
                hashMapOf<String, Any>("path" to file.absolutePath, "key" to "$uploadUrl", "oss_channel" to "${config.channel}")
            )
            return
        }
        onIo {
            // Only code -4 ends the attempt here; a syncAuth failure with any other code is
            // swallowed and the upload goes ahead.
            try {
                syncAuth()
            } catch (ex: UploadException) {
                if (ex.code == -4) {
                    uploadCallback?.onFailed(ex.code, ex.message, file.absolutePath)
                    return@onIo
                }
            }
            withContext(Dispatchers.Main) {
                // Created just before the subclass upload starts, so startTimeStamp marks the
                // beginning of the timed span.
                val logEntity = LogEntity(
                    null, null, null,
                    channel ?: "",
                    null, null, null,
                    file.length(),
                    System.currentTimeMillis(),
                    null,
                    config.channel ?: ""
                )
                val result = object : UploadExtCallback {
                    override fun onSuccess(
                        filePath: String,
                        key: String,
                        fullUrl: String,
                        ext: Map<String, Any>
                    ) {
                        uploadCallback?.onSuccess(filePath, key, fullUrl)
                        logEntity.resultFlag = "1"
                        logEntity.httpStatusCode = 200
                        // For example, a start at 1000 ms and a callback at 1450 ms log a
                        // deltaTime of 450.
                        logEntity.deltaTime = System.currentTimeMillis() - logEntity.startTimeStamp
                        logEntity.url = config.urlPrefix + key
                        logEntity.channel = config.channel
                        logEntity.ext = ext
                        LogUtil.sendLog(logEntity)
                    }

                    override fun onFailed(
                        code: Int,
                        message: String,
                        filePath: String,
                        ext: Map<String, Any>
                    ) {
                        uploadCallback?.onFailed(code, message, filePath)
                        logEntity.resultFlag = "0"
                        // Only codes in 400..599 count as HTTP statuses, e.g. 404 sets
                        // httpStatusCode while -8 is kept only in statusCode.
                        if (code in 400..599) {
                            logEntity.httpStatusCode = code
                        }
                        logEntity.statusCode = code
                        logEntity.message = message
                        logEntity.errorDesc = message
                        logEntity.deltaTime = System.currentTimeMillis() - logEntity.startTimeStamp
                        logEntity.channel = config.channel
                        logEntity.ext = ext
                        LogUtil.sendLog(logEntity)
                    }
                }
                // Always passed to the subclass, even when the caller gave no progress callback,
                // so the subclass receives a non-null one.
                val wrapUploadProgressCallback = object : UploadProgressCallback {
                    override fun onProgress(filePath: String, currentSize: Long, totalSize: Long) {
                        uploadProgressCallback?.onProgress(filePath, currentSize, totalSize)
                    }
                }
                uploadFile(
                    uploadUrl,
                    file.absolutePath,
                    channel,
                    result,
                    wrapUploadProgressCallback
                )
            }
        }
    }

    @JvmOverloads
    fun uploadFiles(
        keys: List<String>? = null,
        pathList: List<String>,
        channel: String? = null,
        uploadCallback: UploadCallback? = null,
        uploadProgressCallback: UploadProgressCallback? = null
    ) {
        // Each path starts its own upload with the shared callbacks, so callers tell the results
        // apart by filePath; when keys is given, it is indexed by the same position as pathList.
        for (i in pathList.indices) {
            uploadFile(
                File(pathList[i]),
                keys?.get(i),
                channel,
                uploadCallback,
                uploadProgressCallback
            )
        }
    }

    @JvmOverloads
    fun uploadBytes(
        byteArray: ByteArray,
        uploadUrl: String? = null, // 文件上传到云端的路径，null表示随机名称
        channel: String? = null,
        uploadCallback: UploadCallback? = null,
        uploadProgressCallback: UploadProgressCallback? = null
    ) {
        onIo {
            // A null uploadUrl or an empty extension falls back to "tmp", so the temp file then
            // ends in ".tmp".
            var suffix = if (uploadUrl == null) null else Utils.getFileExtensionFromUrl(uploadUrl)
            if (TextUtils.isEmpty(suffix)) {
                suffix = "tmp"
            }
            var tempFile = FileUtil.createTempFile(".$suffix")
            // If FileUtil gives no file, the JDK temp directory is tried, and a failure there
            // reports code -8 with an empty filePath.
            if (tempFile == null) {
                try {
                    tempFile = File.createTempFile("tmp", ".$suffix")
                } catch (e: Exception) {
                    uploadCallback?.onFailed(-8, e.message ?: "", "")
                    LogUtil.sendLog(
                        "upload",
                        "uploadBytesError", hashMapOf<String, Any>("code" to -8, "message" to (e.message ?: ""))
                    )
                    return@onIo
                }
            }
            // The bytes are written on the IO side, before the upload is handed to the main
            // dispatcher.
            tempFile!!.writeBytes(byteArray)
            withContext(Dispatchers.Main) {
                // the temp file is removed once the upload finishes, either way
                val wrapUploadCallback = WrapUploadCallback(tempFile, uploadCallback)
                // Going through the File overload means the existence check, auth and logging also
                // apply to the temp file.
                uploadFile(tempFile, uploadUrl, channel, wrapUploadCallback, uploadProgressCallback)
            }
        }

    }


    /**
     * Helper for subclasses' syncAuth; -4 is the one code the upload flow treats as stopping the
     * upload.
     */
    @Throws(UploadException::class)
    protected fun throwGetTokenError() {
        throw UploadException(-4, "get token error")
    }
}
