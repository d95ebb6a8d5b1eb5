/*
 * Keeps one OkHttp client, built lazily from a shared builder that already carries
 * SwitchHostLocalInterceptor, and posts maps as JSON through it. getBuilder lets other code add to
 * that builder, but only changes made before the first post reach this client, because client()
 * builds it once. Each answer reaches its StringCallback on the main thread.
 */
package cn.renvalio.commonlib.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A plain OkHttp client beside HttpClient: its builder (shared with the file downloader) and JSON posts. */
public class HttpRequest {
    private static final HttpRequest INSTANCE = new HttpRequest();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor());
    /**
     * Built on first use under the lock, then reused for every post.
     */
    private OkHttpClient client;

    public static HttpRequest getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder getBuilder() {
        return builder;
    }

    private synchronized OkHttpClient client() {
        if (client == null) client = builder.build();
        return client;
    }

    /** POSTs the params as a JSON object. */
    public void post(String url, Map<String, Object> params, StringCallback callback) {
        // Gson turns the map into a JSON object body; a new Gson is made per call.
        Request request = new Request.Builder().url(url).post(RequestBody.create(new Gson().toJson(params), JSON)).build();
        Handler main = new Handler(Looper.getMainLooper());
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response once its body has been read into a string
                // on OkHttp's thread.
                try (Response r = response) {
                    String body = r.body() == null ? "" : r.body().string();
                    // A non-2xx status goes to onError; for example, a 404 arrives as an
                    // IOException with the message "HTTP 404" plus the response.
                    if (r.isSuccessful()) main.post(() -> callback.onSuccess(body));
                    else main.post(() -> callback.onError(call, new IOException("HTTP " + r.code()), r));
                } catch (IOException e) {
                    main.post(() -> callback.onError(call, e, response));
                }
            }
        });
    }
}
