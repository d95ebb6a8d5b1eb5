/*
 * Runs a Request and turns its OkHttp response into a typed Response through a Converter. The
 * synchronous execute returns an error Response instead of throwing, and relies on Request.execute
 * for retries. The asynchronous path makes a fresh OkHttp call for each attempt and tries again
 * after a network failure, up to the request's retry count, unless the call was cancelled. It then
 * posts the result to the main thread, where onSuccess or onError runs, followed by onFinish.
 */
package cn.renvalio.lib.network.http.adapter;

import android.os.Handler;
import android.os.Looper;

import cn.renvalio.lib.network.http.callback.Callback;
import cn.renvalio.lib.network.http.convert.Converter;
import cn.renvalio.lib.network.http.model.Response;
import cn.renvalio.lib.network.http.request.Request;

import java.io.IOException;

/** A request with its converter: execute() answers a converted Response, execute(callback) does it asynchronously. */
public class Call<T> {
    private final Request<?> request;
    private final Converter<T> converter;

    public Call(Request<?> request, Converter<T> converter) {
        this.request = request;
        this.converter = converter;
    }

    public Response<T> execute() {
        okhttp3.Response raw;
        try {
            raw = request.execute();
        } catch (Throwable t) {
            // Any throwable, including a malformed url or the last IOException after the retries,
            // becomes an error with no raw response, so code() reads -1.
            return Response.error(false, null, null, t);
        }
        return convert(null, raw);
    }

    public void execute(Callback<T> callback) {
        enqueue(callback, 0);
    }

    private void enqueue(Callback<T> callback, int attempt) {
        okhttp3.Call call;
        try {
            call = request.newCall();
        } catch (Throwable t) {
            // Building the call can throw, for example on a malformed url; that error still
            // reaches the callback on the main thread.
            deliver(callback, Response.error(false, null, null, t));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                // With retryCount 2, attempts 0, 1 and 2 run, three calls in all, before the third
                // failure is delivered. A cancelled call is never retried.
                if (attempt < request.getRetryCount() && !c.isCanceled()) enqueue(callback, attempt + 1);
                else deliver(callback, Response.error(false, c, null, e));
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                deliver(callback, convert(c, response));
            }
        });
    }

    /** A status outside 2xx is an error without an exception; a failed conversion is an error with one. */
    private Response<T> convert(okhttp3.Call call, okhttp3.Response raw) {
        // The raw response is closed once conversion ends, so a converter must read the body here.
        // The Response still holds the closed raw response for its code and headers.
        try (okhttp3.Response r = raw) {
            if (!r.isSuccessful()) return Response.error(false, call, r, null);
            return Response.success(false, converter.convertResponse(r), call, r);
        } catch (Throwable t) {
            return Response.error(false, call, raw, t);
        }
    }

    private static <T> void deliver(Callback<T> callback, Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.isSuccessful()) callback.onSuccess(response);
            else callback.onError(response);
            // onFinish runs after both success and error.
            callback.onFinish();
        });
    }
}
