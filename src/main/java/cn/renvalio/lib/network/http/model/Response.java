/*
 * A value object made only through success or error; error calls success with a null body and then
 * sets the exception. Whether it counts as successful depends on both the exception and the raw
 * status.
 */
package cn.renvalio.lib.network.http.model;

import okhttp3.Headers;

/** The answer of a request: the converted body, or the failure, with the raw call and response. */
public class Response<T> {
    private T body;
    private Throwable exception;
    private boolean fromCache;
    private okhttp3.Call rawCall;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean isFromCache, T body, okhttp3.Call rawCall, okhttp3.Response rawResponse) {
        Response<T> r = new Response<>();
        r.fromCache = isFromCache;
        r.body = body;
        r.rawCall = rawCall;
        r.rawResponse = rawResponse;
        return r;
    }

    public static <T> Response<T> error(boolean isFromCache, okhttp3.Call rawCall, okhttp3.Response rawResponse, Throwable exception) {
        Response<T> r = success(isFromCache, null, rawCall, rawResponse);
        r.exception = exception;
        return r;
    }

    /** True when there is no failure and the status is 2xx. */
    public boolean isSuccessful() {
        // With no exception but a 404 raw response, this is false. With no raw response, for
        // example after a network failure, it is always false.
        return exception == null && rawResponse != null && rawResponse.isSuccessful();
    }

    public int code() {
        // -1 when there is no raw response.
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    public Headers headers() {
        return rawResponse == null ? null : rawResponse.headers();
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public okhttp3.Call getRawCall() {
        return rawCall;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
