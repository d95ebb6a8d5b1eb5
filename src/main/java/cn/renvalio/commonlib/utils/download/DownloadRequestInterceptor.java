/*
 * Retries an OkHttp call on backup hosts. The original host is tried first, then each backup host
 * from DownloadHostUtil in order, and the first reply below 500 is returned. When every attempt
 * fails, the last 5xx reply is returned, or the last IOException is thrown if the final attempt
 * threw.
 */
package cn.renvalio.commonlib.utils.download;

import android.content.Context;
import android.util.Log;

import cn.renvalio.downloader.utils.DownloadHostUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Tries a failed download (network error or 5xx) again on the backup hosts the download host config gives its host. */
public class DownloadRequestInterceptor implements Interceptor {
    private final String processName;

    public DownloadRequestInterceptor(Context context, String processName) {
        this.processName = processName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException error = null;
        Response response = null;
        try {
            response = chain.proceed(request);
            if (response.code() < 500) return response;
        } catch (IOException e) {
            error = e;
        }
        for (String backup : DownloadHostUtil.INSTANCE.getBackupHosts(request.url().host())) {
            Log.i("DownloadRequest", processName + ": " + request.url().host() + " failed, trying " + backup);
            // The 5xx reply is closed before the next proceed so its connection is released;
            // resetting to null keeps a throwing attempt from leaving a closed reply to return at
            // the end.
            if (response != null) response.close();
            response = null;
            try {
                // Only the host changes; scheme, port, path, query, headers and body stay as in
                // the original request.
                response = chain.proceed(request.newBuilder().url(request.url().newBuilder().host(backup).build()).build());
                if (response.code() < 500) return response;
            } catch (IOException e) {
                error = e;
            }
        }
        if (response != null) return response;
        throw error;
    }
}
