/*
 * Implements CloudStorageService by delegating cancellation, authorization and uploads to an
 * AWSHelper built from the config. When no upload URL is given, it derives one from the
 * environment prefix, the channel, the current date and a random file name.
 */
package cn.renvalio.lib.oss.aws

import cn.renvalio.lib.oss.CloudStorageService
import cn.renvalio.lib.oss.UploadExtCallback
import cn.renvalio.lib.oss.UploadProgressCallback
import cn.renvalio.lib.oss.config.CloudStorageServiceConfig
import java.io.File
import java.util.UUID

class AWSCloudStorageService(awsConfig: CloudStorageServiceConfig) : CloudStorageService(awsConfig) {
    private val awsConfig: AWSCloudStorageServiceConfig
    private val awsHelper: AWSHelper

    init {
        // Any other config type throws ClassCastException during construction.
        this.awsConfig = awsConfig as AWSCloudStorageServiceConfig
        awsHelper = AWSHelper(this.awsConfig)
    }

    override fun cancelByPath(path: String) {
        awsHelper.cancelByPath(path)
    }

    override suspend fun syncAuth() {
        awsHelper.requestPermission()
    }

    override fun uploadFile(
        uploadUrl: String?,
        path: String,
        channel: String?,
        uploadCallback: UploadExtCallback?,
        uploadProgressCallback: UploadProgressCallback?
    ) {
        // For example, with a null channel the result is
        // "<mEnviText>/DEFAULT/<yyyyMMdd>/<uuid>.<extension of path>".
        val url =
            uploadUrl ?: (awsConfig.mEnviText + "/${channel ?: "DEFAULT"}/" + AwsUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd") + "/" + UUID.randomUUID() + "." + AwsUtils.getFileExtensionFromUrl(path))
        awsHelper.uploadFile(url, File(path), uploadCallback, uploadProgressCallback)
    }
}
