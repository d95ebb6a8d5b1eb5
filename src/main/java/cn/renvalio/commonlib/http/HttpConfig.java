package cn.renvalio.commonlib.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;

/** Interceptors an app adds before the HttpClient is built (App.initHttpClient puts them in its chain). */
public class HttpConfig {
    private static final List<Interceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();

    private HttpConfig() {
    }

    public static List<Interceptor> getInterceptors() {
        return INTERCEPTORS;
    }

    public static void addInterceptor(Interceptor interceptor) {
        INTERCEPTORS.add(interceptor);
    }
}
