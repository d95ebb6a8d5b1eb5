/*
 * Uploads files to S3-compatible storage with short-lived session credentials fetched from the
 * configured token endpoint. requestPermission must run first: it stores the token in aksk, stamps
 * its fetch time and points config.urlPrefix at the token's CDN URL. uploadFile then builds a
 * TransferUtility from that token, starts the transfer and reports completion, failure and
 * percentage progress through the callbacks. taskMap links each file's absolute path to its
 * transfer id so cancelByPath can cancel it; every access to the map locks on this helper.
 */
package cn.renvalio.lib.oss.aws

import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.convert.JsonConvert
import cn.renvalio.lib.network.http.model.HHResponse
import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadProgressCallback
import cn.renvalio.router.services.LogService
import com.alibaba.android.arouter.launcher.ARouter
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.google.gson.reflect.TypeToken
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class AWSHelper(val config: AWSCloudStorageServiceConfig) {

    /**
     * Null until a token request succeeds, and reset to null when one fails.
     */
    var aksk: AKSKBean? = null
    private var utility: TransferUtility? = null
    /**
     * Holds only uploads that are running; entries are removed on completion, on error or when
     * starting throws.
     */
    var taskMap: HashMap<String, Int> =  HashMap()
    private val logService: LogService? =
        ARouter.getInstance().build("/log/service").navigation() as LogService?
    fun requestPermission() {
        // When the stored token is between zero and durationSeconds*1000 ms old, its timing values
        // are logged; with no token both sides are 0, so nothing is logged.
        if (System.currentTimeMillis() - (aksk?.currentTime ?: 0) <= (aksk?.durationSeconds?.times(1000) ?: 0)) {
            if(System.currentTimeMillis() - (aksk?.currentTime ?: 0) >= 0) {
                val message = mutableMapOf<String, Any>()
                message["System.currentTimeMillis()"] = System.currentTimeMillis()
                message["aksk?.currentTime"] = aksk?.currentTime ?: 0
                message["aksk?.durationSeconds"] =aksk?.durationSeconds?.times(1000) ?: 0
                message["System.currentTimeMillis() - (aksk?.currentTime ?: 0) > (aksk?.durationSeconds?.times(1000) ?: 0)"] = (System.currentTimeMillis() - (aksk?.currentTime
                    ?: 0) > (aksk?.durationSeconds?.times(1000) ?: 0))
                logService?.addEventIts("info", "aws-upload-fail", "aws-upload", message)
            }
        }
        // The token is fetched on every call, whatever the age of the stored one.
        val response = HttpClient.get<HHResponse<AKSKBean>>(config.url)
            .headers(config.headers.invoke())
            .converter(JsonConvert<HHResponse<AKSKBean>>(object : TypeToken<HHResponse<AKSKBean>>() {}.type))
            .adapt()
            .execute()
        if (response.isSuccessful && response.body().success) {
            aksk = response.body().data
            // 配置了副域名则替换使用
            config.urlPrefix = aksk?.cdnUrl?.let {
                if(!it.endsWith(File.separatorChar, true)) it + File.separator
                else it
            }
            // The fetch time is recorded here so the age check above can measure it on the next
            // call.
            aksk?.currentTime = System.currentTimeMillis()

        }else{
            val message = mutableMapOf<String, Any>()
            message["requestTokenFail"] = response.message() ?: "获取token失败"
            logService?.addEventIts("info", "aws-upload-fail", "aws-upload", message)
            // Clearing the token makes the next uploadFile fail fast with the missing-key message.
            aksk = null
        }
    }

    @Throws(JSONException::class)
    fun getUtility(aksk: AKSKBean): TransferUtility {
        val json = JSONObject()
        val s3TransferUtilityJson = JSONObject()
        json.putOpt("S3TransferUtility", s3TransferUtilityJson)
        s3TransferUtilityJson.put("Region", aksk.region)
        s3TransferUtilityJson.put("Bucket", aksk.bucketName)

        // Temporary session credentials taken from the fetched token
        val credentials = object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String? = aksk.accessKeyId
            override fun getAWSSecretKey(): String? = aksk.secretAccessKey
            override fun getSessionToken(): String? = aksk.sessionToken
        }

        val awsConfig = AWSConfiguration(json)
        return TransferUtility.builder()
            .context(config.mContext)
            .s3Client(
                AmazonS3Client(
                    credentials,
                    Region.getRegion(aksk.region)
                )
            )
            .awsConfiguration(awsConfig)
            .build().also {
                utility = it
            }
    }

    fun uploadFile(
        key: String, file: File,
        uploadCallback: UploadCallback?,
        uploadProgressCallback: UploadProgressCallback?
    ) {
        // The field is copied once so the null check and the listener use the same token even if
        // requestPermission replaces it meanwhile.
        val aksk = aksk
        if (aksk != null) {
            try {
                val observer = getUtility(aksk).upload(key, file)
                observer.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState) {
                        if (state == TransferState.COMPLETED) {
                            uploadCallback?.onSuccess(file.absolutePath, key, aksk.cdnUrl joinAsUrl key)
                            synchronized(this@AWSHelper) {
                                // Entries are removed under the helper's lock, because these
                                // callbacks and the upload and cancel calls reach the same
                                // HashMap.
                                taskMap.remove(file.absolutePath)
                            }
                        }
                        Log.i("lln", "transferState : ${state.name}, " +
                                " key :$key")
                    }

                    override fun onProgressChanged(id: Int, current: Long, total: Long) {
                        // The percentage goes out; the guard avoids dividing by zero.
                        if (total > 0) uploadProgressCallback?.onProgress(
                            file.absolutePath,
                            current * 100 / total
                        )
                        Log.i("lln", "onProgressChanged :$current")
                    }

                    override fun onError(id: Int, ex: Exception?) {
                        uploadCallback?.onFailed(id, ex?.message ?: "上传失败", file.absolutePath)
                        synchronized(this@AWSHelper) {
                            taskMap.remove(file.absolutePath)
                        }
                    }

                })
                synchronized(this) {
                    // The path is registered only after the listener is attached; a second upload
                    // of the same path replaces the stored id.
                    taskMap[file.absolutePath] = observer.id
                }
            } catch (e: Exception) {
                // -1 marks a failure that happened before any transfer id existed.
                uploadCallback?.onFailed(-1, e.message ?: "上传异常", file.absolutePath)
                synchronized(this) {
                    taskMap.remove(file.absolutePath)
                }
            }
        } else
            uploadCallback?.onFailed(-1, "获取秘钥失败", file.absolutePath)
    }

    /**
     * Does nothing when the path has no running transfer or no utility has been built yet.
     */
    fun cancelByPath(path: String) {
        synchronized(this) {
            taskMap[path]?.also {
                utility?.cancel(it)
            }
        }
    }

}
