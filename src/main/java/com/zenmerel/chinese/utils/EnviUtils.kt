package com.zenmerel.chinese.utils

import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.http.HttpConfig
import cn.renvalio.commonlib.utils.Envi
import okhttp3.Interceptor

/** The app's HTTP setup and its gateway: requests to the gateway carry the stored user token and locale. */
object EnviUtils {
    private var httpInited = false

    /** Runs before any Context exists, so it only adds the gateway interceptor; values are read per request. */
    @JvmStatic
    fun initHttp() {
        if (httpInited) return
        httpInited = true
        HttpConfig.addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val gateway = getSeGatewayServer()
            if (gateway.isEmpty() || !request.url.toString().startsWith(gateway)) return@Interceptor chain.proceed(request)
            val builder = request.newBuilder()
            val token = LocalStorage.getInstance().get("user-token")
            if (!token.isNullOrEmpty() && request.header("se-user-token") == null) builder.header("se-user-token", token)
            val locale = LocalStorage.getInstance().get(AutoConfig.localStorageLangKey)
            if (!locale.isNullOrEmpty() && request.header("se-locale") == null) builder.header("se-locale", locale)
            chain.proceed(builder.build())
        })
    }

    /** The environment's gateway base, e.g. https://main-gateway.example/api; paths are appended to it. */
    @JvmStatic
    fun getSeGatewayServer(): String = Envi.getApiHost() ?: ""
}
