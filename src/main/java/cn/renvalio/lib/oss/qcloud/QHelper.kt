/*
 * Fetches temporary COS credentials from a configured endpoint and caches them in aksk, stamped
 * with the time of the fetch. uploadFile uses that cached bean to build a fresh TransferManager
 * and credential provider for each upload. It reports progress, success and failure to the
 * caller's callbacks. requestPermission must succeed first, because uploadFile fails at once when
 * aksk is null.
 */
package cn.renvalio.lib.oss.qcloud

import android.util.Log

import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.convert.JsonConvert
import cn.renvalio.lib.network.http.model.HHResponse
import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadProgressCallback

import com.google.gson.reflect.TypeToken
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class QHelper(val config: QCloudStorageServiceConfig) {

    /**
     * Stays null until the first successful fetch, and goes back to null after any failed fetch.
     */
    var aksk: AKSKBean? = null

    fun uploadFile(
        key: String,
        path: String,
        uploadCallback: UploadCallback?,
        uploadProgressCallback: UploadProgressCallback?
    ) {
        // Code -3 means no credentials and -2 means an exception while starting the transfer.
        // Failures after the transfer starts arrive through onFail instead.
        aksk?.let {
            try {
                val manager = getTransferManager(it)
                val request = manager.upload(it.bucketName, key, path, null)
                //设置上传进度回调
                request.setCosXmlProgressListener { complete, target ->
                    if (target > 0) {
                        // Integer percentage: complete 512 of target 2048 gives 51200 / 2048 = 25.
                        // The target > 0 guard avoids dividing by zero while the total is unknown.
                        uploadProgressCallback?.onProgress(path, complete * 100 / target)
                    }
                }
                //设置结果回调
                request.setCosXmlResultListener(object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                        // The full URL is built from the cdnUrl in the credentials that were
                        // cached when this upload began.
                        uploadCallback?.onSuccess(
                            filePath = path, key = key, fullUrl = joinAsUrl(it.cdnUrl, key)
                        )
                        Log.i("lln", "onSuccess key: " + key)
                    }

                    override fun onFail(
                        request: CosXmlRequest,
                        clientException: CosXmlClientException?,
                        serviceException: CosXmlServiceException?
                    ) {
                        // The client exception's code wins. Otherwise the service exception's HTTP
                        // status is used, or -1 if that is also null.
                        val errorCode: Int
                        val msg: String
                        if (clientException != null) {
                            errorCode = clientException.errorCode
                            msg = clientException.message ?: "上传失败"
                        } else {
                            errorCode = serviceException?.statusCode ?: -1
                            Log.i("lln", "onFail serviceException?.errorCode: " + serviceException?.statusCode)
                            msg = serviceException?.errorMessage ?: "上传失败"
                        }
                        Log.i("lln", "onFail msg: " + msg)
                        uploadCallback?.onFailed(errorCode, msg, path)
                    }
                })
            } catch (ex: Exception) {
                uploadCallback?.onFailed(-2, "Upload Exception", path)
            }
        } ?: kotlin.run {
            uploadCallback?.onFailed(-3, "AKSK Fail", path)
        }
    }

    fun getTransferManager(aksk: AKSKBean): TransferManager {
        val region = aksk.region
        val serviceConfig = CosXmlServiceConfig.Builder().setRegion(region).isHttps(true).builder()
        // The credentials bean is captured here, so a later refresh does not affect transfers
        // already created.
        val cosXmlService = CosXmlService(config.mContext, serviceConfig, QSessionCredentialProvider(aksk))
        val transferConfig: TransferConfig = TransferConfig.Builder().build()
        return TransferManager(cosXmlService, transferConfig)
    }

    fun requestPermission() {
        // Skips the fetch while now lies within durationSeconds * 1000 ms after the fetch time and
        // not before it. For example, durationSeconds 1800 reuses the cache for 1,800,000 ms. With
        // no cache, both defaults are 0, so the check fails and a fetch runs.
        if (System.currentTimeMillis() - (aksk?.currentTime ?: 0L) <= (aksk?.durationSeconds ?: 0) * 1000
            && System.currentTimeMillis() - (aksk?.currentTime ?: 0L) >= 0
        ) {
            return
        }
        // execute() is a synchronous call that blocks the calling thread until the response
        // arrives.
        val result = HttpClient.get(config.url)
            .headers(config.headers())
            .converter(JsonConvert<HHResponse<AKSKBean>>(object : TypeToken<HHResponse<AKSKBean>>() {}.type))
            .adapt()
            .execute()
        if (result.isSuccessful && result.body().success) {
            val item = result.body().data
            config.urlPrefix = item?.cdnUrl?.let { cdnUrl ->
                if (cdnUrl.endsWith(File.separatorChar, true)) {
                    cdnUrl
                } else {
                    "$cdnUrl${File.separator}"
                }
            }
            aksk = item
            // Stamped after the response arrives; the freshness check above measures from this
            // time.
            aksk?.currentTime = System.currentTimeMillis()
        } else {
            aksk = null
        }
    }

    /**
     * Gives the COS SDK the temporary secret id, key and session token from the fetched bean.
     */
    class QSessionCredentialProvider(val aksk: AKSKBean) : BasicLifecycleCredentialProvider() {

        override fun fetchNewCredentials(): QCloudLifecycleCredentials? {
            val tmpSecretId = aksk.tmpSecretId
            val tmpSecretKey = aksk.tmpSecretKey // 临时秘钥
            val sessionToken = aksk.sessionToken

            // 过期时间为UTC时间
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            // The expiration string is read as UTC and converted to seconds. The start is that
            // value minus durationSeconds, so expiration 10000 s with duration 1800 gives a
            // validity window of 8200 to 10000. A null result passes 0.
            val timestamp = sdf.parse(aksk.expiration)?.time?.div(1000)
            val invalidTimestamp = timestamp?.minus(aksk.durationSeconds)

            return SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, invalidTimestamp ?: 0, timestamp ?: 0)
        }

    }

}
