/*
 * Fetches temporary upload credentials and bucket settings from a token service, caches them, and
 * sends uploads and cancellations to AWSHelper or QHelper, chosen by the bucket's cloud field.
 * requestPermission picks the service host and one of three auth modes, then stores the response
 * bean in one of two slots depending on whether a user token is present. uploadFile never fetches
 * credentials itself but reads the cached bean for the current sign-in state, so syncAuth or
 * requestPermission must succeed first. Upload results reach the caller together with the bucket's
 * speedRegion flag.
 */
package cn.renvalio.lib.oss.unity

import android.text.TextUtils
import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.convert.JsonConvert
import cn.renvalio.lib.oss.CloudStorageService
import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadException
import cn.renvalio.lib.oss.UploadExtCallback
import cn.renvalio.lib.oss.UploadProgressCallback
import cn.renvalio.lib.oss.Utils
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.HashMap
import java.util.UUID

class UnityCloudStorageService constructor(config: UnityCloudStorageServiceConfig) : CloudStorageService(config) {

    private var unityConfig: UnityCloudStorageServiceConfig = config

    /**
     * Lazy, so a helper is built only when a bucket first selects it.
     */
    private val awsHelper: AWSHelper by lazy { AWSHelper(config) }

    private val qHelper: QHelper by lazy { QHelper(config) }

    /**
     * Separate caches keep beans fetched with a user token apart from anonymous ones, so signing
     * in or out never reuses the other state's bean.
     */
    private var unityBeanWithToken: UnityBean? = null
    private var unityBeanWithoutToken: UnityBean? = null
    /**
     * Each read or write goes to the slot matching userToken at that moment, so the same property
     * can return a different bean after a sign-in.
     */
    private var unityBean: UnityBean? = null
        get() = if (!TextUtils.isEmpty(unityConfig.userToken.invoke())) unityBeanWithToken else unityBeanWithoutToken
        set(value) {
            field = value
            if (!TextUtils.isEmpty(unityConfig.userToken.invoke())) {
                unityBeanWithToken = value
            } else {
                unityBeanWithoutToken = value
            }
        }

    /**
     * Has no suspension point; the blocking, synchronized fetch runs on the caller's thread.
     */
    @Throws(UploadException::class)
    override suspend fun syncAuth() {
        requestPermission()
    }

    @Synchronized
    @Throws(UploadException::class)
    fun requestPermission() {
        // The cache is valid for half the granted duration: durationSeconds * 500 ms, so 1800 s
        // gives 900000 ms. The >= 0 check forces a refetch if the clock went backwards; with no
        // bean the limit is 0, so it always fetches.
        if (System.currentTimeMillis() - (unityBean?.currentTime
                        ?: 0) <= (unityBean?.bucketInfo?.durationSeconds ?: 0) * 500
                && System.currentTimeMillis() - (unityBean?.currentTime ?: 0) >= 0) {
            //当前凭证有效，直接返回
            return
        }
        val enviText = unityConfig.mEnviText
        val userToken = unityConfig.userToken.invoke()

        // Region takes precedence over company; with neither set, the bj host is used, with online
        // as the environment if none is set.
        val url = if (unityConfig.region.length > 0) {
            OssRegion.getHcsUrlByRegionEnv(unityConfig.region, enviText)
        } else if (unityConfig.company.length > 0) {
            OssCompany.getHcsUrlByCompanyEnv(unityConfig.company, enviText)
        } else {
            OssRegion.getHcsUrlByRegionEnv("bj", if (enviText.isEmpty()) "online" else enviText)
        }
        // With autoEnvBucket, appName demo and environment test give the key demo-test.
        val appNameKey = if (unityConfig.autoEnvBucket) "${unityConfig.appName}-${unityConfig.mEnviText}" else unityConfig.appName
        // Priority: signature when authUseSign is set, else the user token if present, else the
        // anonymous token endpoint.
        val call = when {
            unityConfig.authUseSign -> {
                val requestUrl = "$url/resource/security/sign"
                val currentTimestamp = System.currentTimeMillis()
                // The timestamp sent below must be the same one that was signed.
                val sign = getSign(appNameKey, currentTimestamp)
                HttpClient.get(requestUrl)
                        .headers(unityConfig.headers())
                        .params("appName", appNameKey)
                        .params("sign", sign)
                        .params("timestamp", currentTimestamp)
                        .converter(JsonConvert<UnityBean>(object : TypeToken<UnityBean>() {}.type))
                        .adapt()
            }
            !TextUtils.isEmpty(userToken) -> {
                HttpClient.get("$url/resource/security/token")
                        .headers(unityConfig.headers())
                        .params("userToken", userToken)
                        .params("appName", appNameKey)
                        .converter(JsonConvert<UnityBean>(object : TypeToken<UnityBean>() {}.type))
                        .adapt()
            }
            else -> {
                HttpClient.get("$url/resource/token")
                        .headers(unityConfig.headers())
                        .params("appName", appNameKey)
                        .converter(JsonConvert<UnityBean>(object : TypeToken<UnityBean>() {}.type))
                        .adapt()
            }
        }
        // Synchronous call; because the method is synchronized, concurrent callers wait and then
        // find the fresh bean and return early.
        val response = call.execute()
        if (response.isSuccessful) {
            unityBean = response.body()
            // A body with a nonzero code counts as failure; the slot is cleared so the next call
            // fetches again instead of reusing it.
            if (unityBean == null || unityBean!!.code != 0) {
                unityBean = null
                throwGetTokenError()//throw error
                return
            }
            // Adds a trailing separator, so a cdnUrl of cdn/files becomes cdn/files/; with no
            // bucketInfo the prefix becomes null.
            unityConfig.urlPrefix = unityBean?.bucketInfo?.cdnUrl?.let {
                if (it.endsWith(File.separatorChar, true)) it else it + File.separator
            }
            // Local receive time, which the validity check above measures against.
            unityBean?.currentTime = System.currentTimeMillis()
        } else {
            // On an HTTP failure the previously cached bean stays in place.
            throwGetTokenError()
        }
    }

    override fun uploadFile(uploadUrl: String?,
                            path: String,
                            channel: String?,
                            uploadExtCallback: UploadExtCallback?,
                            uploadProgressCallback: UploadProgressCallback?) {
        // Default key: environment/channel (DEFAULT if null)/yyyyMMdd date/random UUID, followed
        // by the extension of the source file.
        val formatUrl: String = uploadUrl
                ?: "${unityConfig.mEnviText}/${channel ?: "DEFAULT"}/${Utils.formatTime(System.currentTimeMillis(), "yyyyMMdd")}/${UUID.randomUUID()}.${Utils.getFileExtensionFromUrl(path)}"
        val uploadCallback = object : UploadCallback {

            override fun onSuccess(filePath: String, key: String, fullUrl: String) {
                // Logging is skipped when no bean is cached; the extra map is then empty, and
                // otherwise it holds only speedRegion, which defaults to false.
                if (unityBean != null) {
                    OssLogUtil.sendLog(unityBean!!,
                            unityConfig.region,
                            unityConfig.company,
                            unityConfig.mEnviText,
                            key)
                }
                uploadExtCallback?.onSuccess(filePath,
                        key,
                        fullUrl,
                        if (unityBean == null) emptyMap() else mapOf("speedRegion" to (unityBean?.bucketInfo?.speedRegion ?: false)))
            }

            override fun onFailed(code: Int, message: String, filePath: String) {
                uploadExtCallback?.onFailed(code,
                        message,
                        filePath,
                        if (unityBean == null) emptyMap() else mapOf("speedRegion" to (unityBean?.bucketInfo?.speedRegion ?: false)))
            }
        }
        // With no cached bean for the current sign-in state, nothing is uploaded and the caller
        // gets the token error.
        if (unityBean != null) {
            // Plain concatenation, so fileBasePath must supply its own trailing separator.
            val pathWithFullUrl = unityBean!!.bucketInfo.fileBasePath + formatUrl
            getCloudHelper(unityBean!!).uploadFile(unityBean!!,
                    pathWithFullUrl, path, uploadCallback,uploadProgressCallback)
        } else {
            // Reported through the same wrapper, so the extended callback receives code -4 with an
            // empty map.
            uploadCallback.onFailed(-4, "get token error", path)
        }
    }

    /**
     * Substring match: any cloud value containing aws uses AWSHelper; everything else, including
     * an empty value, goes to QHelper.
     */
    private fun getCloudHelper(unityBean: UnityBean): CloudHelper {
        return when {
            unityBean.bucketInfo.cloud.contains("aws") -> awsHelper
            else -> qHelper
        }
    }

    /**
     * Without a cached bean the cancel is dropped; otherwise it goes to the helper that the
     * current bean selects.
     */
    override fun cancelByPath(path: String) {
        if (unityBean != null) {
            getCloudHelper(unityBean!!).cancelByPath(path)
        }
    }

    /**
     * Puts appName and timestamp into a map, orders it with RSAUtil.sort, joins it with
     * groupStringParam and encrypts the result with the embedded public key.
     */
    private fun getSign(appName: String, timestamp: Long): String {
        val parameters = HashMap<String, Any>()
        parameters["appName"] = appName
        parameters["timestamp"] = timestamp
        return RSAUtil.encryptByPublicKey(RSAUtil.groupStringParam(RSAUtil.sort(parameters)),
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqqLPnV/w+1EtX5W7PC05aoIST90gkh5pJQHjWEmS4inW1esP/GIEozl1jQaj5bLx+MJhAByrVoLoFiZSxXD/jTe3oGyDPIa4+J2Crdv5qSLPAHNCXGKH7xYB5woCsizKGYzR/doFbIT4npe9efxzKWRwhG1XewwG6nX3tyWngFZyC9BWR+XZLKlXIry8NsN2WfUIu6hB1/v0vdq+H667VH82wFuSNP8+aso9Ava/gFZ0Eu5VtPpxbKZ0/qXBku6ksx8ytXBmmcXY04Sx+wd9GbW+qjqu6iQxfvnJty5N0nyx3pNdzw7Fulv9VsF+645lHGMTzGhoy5gW6SdEexjp8QIDAQAB")
    }

}
