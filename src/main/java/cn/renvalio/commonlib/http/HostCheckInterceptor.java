/*
 * Checks each request's host against the gray config "host_check" and logs a "host_check" event
 * for a host that no entry matches. The request is sent on unchanged in every case.
 */
package cn.renvalio.commonlib.http;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.gray.GrayManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/** Reports a request to a host outside the gray config "host_check" (a JSON array of hosts or *.suffix). */
public class HostCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With no such config, nothing is checked.
        String raw = GrayManager.INSTANCE.findRaw("host_check");
        if (raw != null) {
            try {
                // If raw isn't a JSON array, or an entry isn't a string, the JSONException skips
                // the rest of the check and no event is logged.
                JSONArray hosts = new JSONArray(raw);
                boolean known = false;
                // Stops at the first match. Entries follow SwitchHostLocalInterceptor.matches, so
                // one entry may be a comma list, "*" or "*.suffix".
                for (int i = 0; i < hosts.length() && !known; i++) {
                    known = SwitchHostLocalInterceptor.matches(hosts.getString(i), request.url().host());
                }
                if (!known) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("host", request.url().host());
                    map.put("url", request.url().toString());
                    EventUtil.addEventIts("error", "net", "host_check", map);
                }
            } catch (JSONException ignored) {
            }
        }
        return chain.proceed(request);
    }
}
