package cn.renvalio.commonlib.http;

import android.content.Context;

import cn.renvalio.AutoConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * QUIC for the hosts of AutoConfig.quicHintHosts. This stack has no QUIC transport, so a hinted host's requests go
 * on over OkHttp's own protocols; with no hint host configured nothing is added.
 */
public class QuicInterceptor implements Interceptor {
    public static void configQuic(Context context, OkHttpClient.Builder builder) {
        for (String host : AutoConfig.quicHintHosts.keySet()) {
            if (!host.isEmpty()) {
                builder.addInterceptor(new QuicInterceptor());
                return;
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
