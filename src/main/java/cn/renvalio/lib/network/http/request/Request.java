/*
 * The fluent builder shared by all request kinds; the self-typed parameter R lets each setter
 * return the subclass. build turns the url, params and headers into an OkHttp request. The common
 * headers from HttpClient go in first, so a per-request header with the same name overrides them.
 * Subclasses decide the body and whether params go in the url. newCall uses the shared client, or
 * a copy of it with this request's timeouts. execute and execute(callback) are the synchronous and
 * asynchronous paths, and converter(...).adapt() gives a Call to run later.
 */
package cn.renvalio.lib.network.http.request;

import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.adapter.Call;
import cn.renvalio.lib.network.http.callback.Callback;
import cn.renvalio.lib.network.http.convert.Converter;
import cn.renvalio.lib.network.http.model.HttpHeaders;
import cn.renvalio.lib.network.http.tag.Timeout;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** Base of the request builders: url, headers, params, timeout and retries; runs sync or async. */
public abstract class Request<R extends Request<R>> {
    protected final String url;
    protected final String method;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected Timeout timeout;
    protected int retryCount;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return self();
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R params(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) params(e.getKey(), e.getValue());
        }
        return self();
    }

    public R params(String key, Object value) {
        // Values are stored as String.valueOf, so params("page", 2) stores "2". A null key or
        // value is dropped, and a repeated key replaces the earlier value.
        if (key != null && value != null) params.put(key, String.valueOf(value));
        return self();
    }

    public R timeout(Timeout timeout) {
        this.timeout = timeout;
        return self();
    }

    public R retryCount(int retryCount) {
        // A negative count is clamped to 0, which means a single attempt.
        this.retryCount = Math.max(0, retryCount);
        return self();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public <T> Converted<T> converter(Converter<T> converter) {
        return new Converted<>(this, converter);
    }

    /** The body sent, or null for a method without one. */
    protected abstract RequestBody body();

    protected boolean paramsInUrl() {
        return true;
    }

    protected okhttp3.Request build() {
        // A malformed url throws IllegalArgumentException here, when the request is built, not
        // when the builder is created.
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        if (paramsInUrl()) {
            for (Map.Entry<String, String> e : params.entrySet()) u.addQueryParameter(e.getKey(), e.getValue());
        }
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(u.build());
        HttpHeaders all = new HttpHeaders();
        all.put(HttpClient.getInstance().getCommonHeaders());
        all.put(headers);
        // header() replaces any value OkHttp already has for that name, so each header goes out
        // once.
        for (Map.Entry<String, String> e : all.headersMap.entrySet()) b.header(e.getKey(), e.getValue());
        return b.method(method, body()).build();
    }

    /** A new OkHttp call of this request on the shared client, with this request's timeouts. */
    public okhttp3.Call newCall() {
        OkHttpClient client = HttpClient.getInstance().getOkHttpClient();
        if (timeout != null) {
            // The derived client shares the shared client's connection pool and dispatcher; only
            // this call gets the new timeouts.
            client = client.newBuilder()
                    .connectTimeout(timeout.connect, timeout.unit)
                    .readTimeout(timeout.read, timeout.unit)
                    .writeTimeout(timeout.write, timeout.unit)
                    .build();
        }
        return client.newCall(build());
    }

    /** Synchronous: the raw response, trying again up to retryCount times after a network failure. */
    public okhttp3.Response execute() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return newCall().execute();
            } catch (IOException e) {
                // Only IOException is retried; other exceptions propagate at once. With retryCount
                // 2, the third IOException is thrown.
                if (attempt >= retryCount) throw e;
            }
        }
    }

    /** Asynchronous: the callback converts the body off the main thread and is answered on it. */
    public <T> void execute(Callback<T> callback) {
        // The callback serves as both the converter and the listener.
        new Call<>(this, callback).execute(callback);
    }

    /** A request with its converter, ready to adapt into a Call. */
    public static final class Converted<T> {
        private final Request<?> request;
        private final Converter<T> converter;

        Converted(Request<?> request, Converter<T> converter) {
            this.request = request;
            this.converter = converter;
        }

        public Call<T> adapt() {
            // Each adapt gives a new Call bound to the same request builder.
            return new Call<>(request, converter);
        }
    }
}
