package cn.renvalio.commonlib.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** When a request fails on the network, tries it again on each backup host of its host, in order. */
public class HostBackupInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            for (String backup : HostBackup.getInstance().getBackups(request.url().host())) {
                try {
                    return chain.proceed(request.newBuilder().url(request.url().newBuilder().host(backup).build()).build());
                } catch (IOException ignored) {
                }
            }
            throw e;
        }
    }
}
