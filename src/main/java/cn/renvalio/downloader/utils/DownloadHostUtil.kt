package cn.renvalio.downloader.utils

import cn.renvalio.base.log.DLog
import cn.renvalio.downloader.Downloader
import cn.renvalio.lib.network.http.HttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * The download host config: for each download host, the backup hosts to use when it fails, as
 * JSON {"<host>": ["<backup host>", ...]}. The defaults come from an asset; the config api (asked
 * at start and again when the app goes to the background) replaces them, and the last config
 * fetched is kept for the next start.
 */
object DownloadHostUtil {
    private const val TAG = "DownloadHostUtil"
    private const val CACHE_FILE = "download_host.json"

    @Volatile
    private var configApi: String? = null

    @Volatile
    private var hosts: Map<String, List<String>> = emptyMap()

    fun setConfigApi(api: String?) {
        configApi = api
    }

    @JvmOverloads
    fun init(assetName: String? = null) {
        val json = cacheFile().takeIf { it.isFile }?.readText() ?: assetName?.let { readAsset(it) }
        json?.let { parse(it) }?.let { hosts = it }
        reRequestServiceHost()
    }

    fun reRequestServiceHost() {
        val request = try {
            Request.Builder().url(configApi ?: return).build()
        } catch (e: IllegalArgumentException) {
            DLog.e(TAG, "bad config api $configApi")
            return
        }
        HttpClient.getInstance().getOkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                DLog.e(TAG, "config: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                val parsed = parse(body) ?: return
                hosts = parsed
                cacheFile().writeText(body)
            }
        })
    }

    fun getBackupHosts(host: String): List<String> = hosts[host] ?: emptyList()

    private fun parse(json: String): Map<String, List<String>>? = try {
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { key ->
            val list = obj.getJSONArray(key)
            (0 until list.length()).map { list.getString(it) }
        }
    } catch (e: Exception) {
        DLog.e(TAG, "config json: ${e.message}")
        null
    }

    private fun readAsset(name: String): String? = try {
        Downloader.getContext().assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }

    private fun cacheFile() = File(Downloader.getContext().filesDir, CACHE_FILE)
}
