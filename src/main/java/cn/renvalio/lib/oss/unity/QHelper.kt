/*
 * Uploads one file per call to the COS bucket named in a token reply, using that reply's temporary
 * credentials. Each call builds its own CosXmlService and TransferManager and records the task in
 * taskMap under the local path. Result listeners remove that entry and report through
 * UploadCallback. cancelByPath removes the entry and cancels the task.
 */
package cn.renvalio.lib.oss.unity

import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadProgressCallback
import cn.renvalio.lib.oss.qcloud.joinAsUrl
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

/** Uploads to Tencent COS with the bucket and temporary credentials of the token reply. */
class QHelper(val config: UnityCloudStorageServiceConfig) : CloudHelper {
    /** Running uploads by local path. */
    private val taskMap = HashMap<String, COSXMLUploadTask>()

    override fun uploadFile(unityBean: UnityBean, key: String, path: String, uploadCallback: UploadCallback, uploadProgressCallback: UploadProgressCallback?) {
        val info = unityBean.bucketInfo
        val tokenCredentials = unityBean.credentials
        try {
            // COS takes seconds, so currentTime in ms is divided by 1000. For example, currentTime
            // 5,000,000 ms with durationSeconds 1800 gives a start of 5000 and an expiry of 6800.
            val provider = object : BasicLifecycleCredentialProvider() {
                // Valid from the receipt of the token for durationSeconds.
                override fun fetchNewCredentials(): QCloudLifecycleCredentials = SessionQCloudCredentials(
                    tokenCredentials.tmpSecretId, tokenCredentials.tmpSecretKey, tokenCredentials.sessionToken,
                    unityBean.currentTime / 1000, unityBean.currentTime / 1000 + info.durationSeconds
                )
            }
            // Requests go over HTTPS to the reply's region.
            val serviceConfig = CosXmlServiceConfig.Builder().setRegion(info.region).isHttps(true).builder()
            val manager = TransferManager(CosXmlService(config.context, serviceConfig, provider), TransferConfig.Builder().build())
            // The null upload id starts a fresh upload.
            val task = manager.upload(info.bucketName, key, path, null)
            // The task is stored before its listeners are attached, so a result always has an
            // entry to remove.
            synchronized(taskMap) { taskMap[path] = task }
            task.setCosXmlProgressListener { complete, target ->
                if (target > 0) uploadProgressCallback?.onProgress(path, complete, target)
            }
            task.setCosXmlResultListener(object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                    synchronized(taskMap) { taskMap.remove(path) }
                    uploadCallback.onSuccess(path, key, joinAsUrl(info.cdnUrl, key))
                }

                override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                    synchronized(taskMap) { taskMap.remove(path) }
                    if (clientException != null) {
                        // A client-side error reports its own error code.
                        uploadCallback.onFailed(clientException.errorCode, clientException.message ?: "upload failed", path)
                    } else {
                        // Otherwise the service error's status code is reported, or -1 when both
                        // exceptions are null.
                        uploadCallback.onFailed(serviceException?.statusCode ?: -1, serviceException?.errorMessage ?: "upload failed", path)
                    }
                }
            })
        } catch (e: Exception) {
            // Failures while setting up report -2, which keeps them apart from the -1 and service
            // codes above. The remove clears an entry if one was stored before the exception.
            synchronized(taskMap) { taskMap.remove(path) }
            uploadCallback.onFailed(-2, e.message ?: "upload exception", path)
        }
    }

    override fun cancelByPath(path: String) {
        // The removal happens under the lock and the cancel outside it. An unknown path gives null
        // and nothing is cancelled.
        synchronized(taskMap) { taskMap.remove(path) }?.cancel()
    }
}
