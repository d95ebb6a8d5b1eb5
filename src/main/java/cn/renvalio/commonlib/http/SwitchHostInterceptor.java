/*
 * Reads the gray config "switch_host" on each request and sends the request to the target of the
 * first key whose pattern matches its host. With no config, no match or JSON that fails to parse,
 * the request goes on unchanged.
 */
package cn.renvalio.commonlib.http;

import cn.renvalio.gray.GrayManager;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** Switches hosts as the gray config "switch_host" says: {"host or *.suffix": "new host or base URL"}. */
public class SwitchHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String raw = GrayManager.INSTANCE.findRaw("switch_host");
        if (raw != null) {
            try {
                JSONObject map = new JSONObject(raw);
                // The first matching key wins and the rest aren't checked.
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String from = it.next();
                    if (SwitchHostLocalInterceptor.matches(from, request.url().host())) {
                        HttpUrl to = SwitchHostLocalInterceptor.switchTo(request.url(), map.getString(from));
                        return chain.proceed(request.newBuilder().url(to).build());
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return chain.proceed(request);
    }
}
