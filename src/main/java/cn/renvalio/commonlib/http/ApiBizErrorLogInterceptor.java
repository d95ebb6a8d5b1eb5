/*
 * Passes each request on unchanged. When the response body is JSON and its "success" field is
 * present and false, it logs an "api_biz_error" event with the URL, code and message, then returns
 * the response as it came.
 */
package cn.renvalio.commonlib.http;

import cn.renvalio.commonlib.utils.EventUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** Logs a JSON answer whose "success" is false (a business error) as an "api_biz_error" event. */
public class ApiBizErrorLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType type = response.body() == null ? null : response.body().contentType();
        if (type != null && "json".equals(type.subtype())) {
            try {
                // peekBody copies at most 64 KiB without consuming the body, so the caller can
                // still read all of it. If a longer body's cut text isn't valid JSON, the catch
                // below skips it.
                JSONObject json = new JSONObject(response.peekBody(64 * 1024).string());
                // has() keeps answers that lack the field from counting as errors. optBoolean is
                // false for a value it can't read as true, so a "success" of "no" is logged too.
                if (json.has("success") && !json.optBoolean("success")) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("url", response.request().url().newBuilder().query(null).build().toString());
                    map.put("code", json.optString("code"));
                    // "msg" wins and "message" is the fallback; with neither, the event carries an
                    // empty string.
                    map.put("msg", json.optString("msg", json.optString("message")));
                    EventUtil.addEventIts("error", "net", "api_biz_error", map);
                }
            } catch (JSONException ignored) {
            }
        }
        return response;
    }
}
