package cn.renvalio.commonlib.http;

import android.content.Context;

import cn.renvalio.AutoConfig;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.storage.StorageModule;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Switches hosts by a local setting. Each entry of AutoConfig.SwitchHostLocal names two settings: the key names the
 * one that lists the hosts to switch (comma-separated; "*.suffix" and "*" match many), the value names the one that
 * holds the base URL they go to (e.g. http://127.0.0.1:8080). A setting is a system property, else a string of the
 * app's default preferences. The path and query stay; the original host goes along as X-Forwarded-Host.
 */
public class SwitchHostLocalInterceptor implements Interceptor {
    public static final String ORIGINAL_HOST = "X-Forwarded-Host";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl to = switchUrl(request.url());
        if (to == request.url()) return chain.proceed(request);
        return chain.proceed(request.newBuilder().url(to).header(ORIGINAL_HOST, request.url().host()).build());
    }

    /** The url as the host setting maps it; the same object when no setting matches. */
    public static HttpUrl switchUrl(HttpUrl url) {
        for (Map.Entry<String, String> e : AutoConfig.SwitchHostLocal.entrySet()) {
            String hosts = setting(e.getKey());
            String target = setting(e.getValue());
            if (hosts != null && target != null && matches(hosts, url.host())) return switchTo(url, target);
        }
        return url;
    }

    static boolean matches(String hosts, String host) {
        for (String h : hosts.split(",")) {
            h = h.trim();
            if (h.equals("*") || h.equalsIgnoreCase(host) || (h.startsWith("*.") && host.endsWith(h.substring(1)))) {
                return true;
            }
        }
        return false;
    }

    /** The url on the target's scheme, host and port; a bare host keeps the url's scheme. */
    static HttpUrl switchTo(HttpUrl url, String target) {
        HttpUrl t = HttpUrl.parse(target.contains("://") ? target : url.scheme() + "://" + target);
        if (t == null) return url;
        return url.newBuilder().scheme(t.scheme()).host(t.host()).port(t.port()).build();
    }

    private static String setting(String name) {
        String value = System.getProperty(name);
        Context context = HttpClient.getInstance().getContext();
        if (context == null) context = StorageModule.getContext();
        if (value == null && context != null) {
            value = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                    .getString(name, null);
        }
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
