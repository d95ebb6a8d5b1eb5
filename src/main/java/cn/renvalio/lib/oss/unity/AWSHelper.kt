/*
 * Uploads one file per call to the S3 bucket named in a token reply, using that reply's temporary
 * credentials. Each call builds its own client and TransferUtility and records the transfer in
 * taskMap under the file path. The transfer listener removes that entry and reports completion or
 * failure through UploadCallback. cancelByPath uses the same entry to stop the transfer.
 */
package cn.renvalio.lib.oss.unity

import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadProgressCallback
import cn.renvalio.lib.oss.aws.joinAsUrl
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import org.json.JSONObject
import java.io.File

/** Uploads to S3 with the bucket and temporary credentials of the token reply. */
class AWSHelper(val config: UnityCloudStorageServiceConfig) : CloudHelper {
    /** Running transfers by absolute file path. */
    private val taskMap = HashMap<String, Pair<TransferUtility, Int>>()

    override fun uploadFile(unityBean: UnityBean, key: String, path: String, uploadCallback: UploadCallback, uploadProgressCallback: UploadProgressCallback?) {
        val info = unityBean.bucketInfo
        val tokenCredentials = unityBean.credentials
        try {
            // The default bucket and region go into the AWSConfiguration, so upload(key, file)
            // below needs no bucket argument.
            val json = JSONObject().put("S3TransferUtility", JSONObject().put("Region", info.region).put("Bucket", info.bucketName))
            // The reply's tmpSecretId, tmpSecretKey and sessionToken act as S3 session
            // credentials.
            val credentials = object : AWSSessionCredentials {
                override fun getAWSAccessKeyId(): String = tokenCredentials.tmpSecretId
                override fun getAWSSecretKey(): String = tokenCredentials.tmpSecretKey
                override fun getSessionToken(): String = tokenCredentials.sessionToken
            }
            val utility = TransferUtility.builder().context(config.context)
                .s3Client(AmazonS3Client(credentials, Region.getRegion(info.region)))
                .awsConfiguration(AWSConfiguration(json)).build()
            // Starts the transfer asynchronously, and results come only through the listener.
            val observer = utility.upload(key, File(path))
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (state == TransferState.COMPLETED) {
                        remove(path)
                        uploadCallback.onSuccess(path, key, info.cdnUrl joinAsUrl key)
                    } else if (state == TransferState.CANCELED) {
                        remove(path)
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    // Progress is passed on only once the total size is known, which keeps the
                    // callback from getting a zero total.
                    if (bytesTotal > 0) uploadProgressCallback?.onProgress(path, bytesCurrent, bytesTotal)
                }

                override fun onError(id: Int, ex: Exception?) {
                    remove(path)
                    // Transfer errors are reported with code -1.
                    uploadCallback.onFailed(-1, ex?.message ?: "upload failed", path)
                }
            })
            // The path is the key, so a second upload of the same path replaces the entry, and
            // cancelByPath then reaches only the newer transfer.
            synchronized(taskMap) { taskMap[path] = utility to observer.id }
        } catch (e: Exception) {
            // This catches failures while building the client or starting the upload, which also
            // report -1. No entry has been stored at that point.
            uploadCallback.onFailed(-1, e.message ?: "upload exception", path)
        }
    }

    private fun remove(path: String) = synchronized(taskMap) { taskMap.remove(path) }

    override fun cancelByPath(path: String) {
        // Removes the entry and cancels by the stored transfer id on the utility that started it.
        // An unknown path does nothing.
        remove(path)?.let { it.first.cancel(it.second) }
    }
}
