package cn.renvalio.lib.network.http

import android.app.Application
import android.content.Context
import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor
import cn.renvalio.lib.network.http.model.HttpHeaders
import cn.renvalio.lib.network.http.request.DeleteRequest
import cn.renvalio.lib.network.http.request.GetRequest
import cn.renvalio.lib.network.http.request.HeadRequest
import cn.renvalio.lib.network.http.request.PostRequest
import cn.renvalio.lib.network.http.request.PutRequest
import okhttp3.OkHttpClient

/** An OkGo-shaped HTTP client over OkHttp: one shared OkHttpClient, common headers, and the request builders. */
object HttpClient {
    private val builder = OkHttpClient.Builder()
    private val commonHeaders = HttpHeaders()
    @Volatile private var client: OkHttpClient? = null
    private var context: Context? = null

    @JvmStatic fun getInstance(): HttpClient = this

    fun init(app: Application): HttpClient = apply { context = app }

    fun getContext(): Context? = context

    fun getOkHttpClientBuilder(): OkHttpClient.Builder = builder

    fun setOkHttpClient(okHttpClient: OkHttpClient): HttpClient = apply { client = okHttpClient }

    /** The client set by the app; until then a plain one that follows the host setting. */
    fun getOkHttpClient(): OkHttpClient = client ?: defaultClient

    private val defaultClient by lazy { OkHttpClient.Builder().addInterceptor(SwitchHostLocalInterceptor()).build() }

    fun addCommonHeaders(headers: HttpHeaders): HttpClient = apply { commonHeaders.put(headers) }

    fun getCommonHeaders(): HttpHeaders = commonHeaders

    @JvmStatic fun get(url: String) = GetRequest(url)

    /** The same request for Kotlin callers that name the result type up front, as get<T>(url). */
    @JvmStatic @JvmName("getTyped") fun <T> get(url: String) = GetRequest(url)

    @JvmStatic fun head(url: String) = HeadRequest(url)

    @JvmStatic fun post(url: String) = PostRequest(url)

    @JvmStatic fun put(url: String) = PutRequest(url)

    @JvmStatic fun delete(url: String) = DeleteRequest(url)
}
