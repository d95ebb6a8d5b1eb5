package cn.renvalio.commonlib.http;

import android.content.Context;

import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Fails a request at once, without waiting for a timeout, when the device has no network. */
public class NoNetworkInterceptor implements Interceptor {
    public static class NoNetworkException extends IOException {
        public NoNetworkException() {
            super("No network");
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = HttpClient.getInstance().getContext();
        if (context != null && !NetworkUtil.isConnected(context)) throw new NoNetworkException();
        return chain.proceed(chain.request());
    }
}
