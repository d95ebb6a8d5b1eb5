/*
 * Routes generic upload calls to Tencent COS through a QHelper built from the QCloud-specific
 * config. syncAuth must complete before an upload so that QHelper holds credentials. Without them,
 * every upload reports code -3. The object key is either the caller's uploadUrl or a generated
 * key.
 */
package cn.renvalio.lib.oss.qcloud

import cn.renvalio.lib.oss.CloudStorageService
import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadExtCallback
import cn.renvalio.lib.oss.UploadProgressCallback
import cn.renvalio.lib.oss.config.CloudStorageServiceConfig

import java.util.UUID

class QCloudCloudStorageService(cloudConfig: CloudStorageServiceConfig) : CloudStorageService(cloudConfig) {

    private var qConfig: QCloudStorageServiceConfig
    private var qHelper: QHelper

    init {
        // Throws ClassCastException if the config passed in is any other subclass.
        this.qConfig = cloudConfig as QCloudStorageServiceConfig
        qHelper = QHelper(qConfig)
    }

    override fun cancelByPath(path: String) {

    }

    protected fun uploadFile(
        uploadUrl: String?,
        path: String,
        channel: String?,
        uploadCallback: UploadCallback?,
        uploadProgressCallback: UploadProgressCallback?
    ) {
        // A null uploadUrl produces a key such as "<mEnviText>/DEFAULT/<yyyyMMdd>/<uuid>.jpg" for
        // path "a/b.jpg" with no channel. A path without an extension ends the key with a bare
        // dot.
        val key = if (uploadUrl != null) {
            uploadUrl
        } else {
            "${qConfig.mEnviText}/" +
                "${channel ?: "DEFAULT"}/" +
                "${QUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd")}/" +
                "${UUID.randomUUID()}" +
                ".${QUtils.getFileExtensionFromUrl(path)}"
        }
        qHelper.uploadFile(key, path, uploadCallback, uploadProgressCallback)
    }

    override fun uploadFile(
        uploadUrl: String?,
        path: String,
        channel: String?,
        uploadExtCallback: UploadExtCallback?,
        uploadProgressCallback: UploadProgressCallback?
    ) {
        // Sends the extended callback through the same upload path as the plain callback overload.
        uploadFile(uploadUrl, path, channel, uploadExtCallback as UploadCallback?, uploadProgressCallback)
    }

    /**
     * Reuses cached credentials while they are still fresh, and otherwise fetches new ones from
     * the configured endpoint.
     */
    override suspend fun syncAuth() {
        qHelper.requestPermission()
    }


}
