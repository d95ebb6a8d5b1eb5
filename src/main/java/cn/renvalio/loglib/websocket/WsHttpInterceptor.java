package cn.renvalio.loglib.websocket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;

/**
 * The interceptors of the log websocket's own HTTP client (host switching, checking, backup),
 * added by the Application before the socket opens.
 */
public class WsHttpInterceptor {
    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    private WsHttpInterceptor() {
    }

    public static void addInterceptors(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
