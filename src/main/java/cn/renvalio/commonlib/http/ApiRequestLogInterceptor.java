package cn.renvalio.commonlib.http;

import cn.renvalio.commonlib.utils.EventUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs an API request that failed (a network error or a status of 400 and up) as an "api_request" event: url
 * without query, method, status or error, time. Successful ones are not logged, so the event uploads that go through
 * the same client make no events of their own.
 */
public class ApiRequestLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, Object> map = new HashMap<>();
        map.put("url", request.url().newBuilder().query(null).build().toString());
        map.put("method", request.method());
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            if (response.code() >= 400) {
                map.put("status_code", response.code());
                map.put("delta_time", System.currentTimeMillis() - start);
                EventUtil.addEventIts("error", "net", "api_request", map);
            }
            return response;
        } catch (IOException e) {
            map.put("error", e.toString());
            map.put("delta_time", System.currentTimeMillis() - start);
            EventUtil.addEventIts("error", "net", "api_request", map);
            throw e;
        }
    }
}
