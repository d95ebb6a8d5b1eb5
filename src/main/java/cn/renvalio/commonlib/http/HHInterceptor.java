package cn.renvalio.commonlib.http;

import android.text.TextUtils;

import cn.renvalio.commonlib.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** First in the chain: sends the app's user agent (env, model, device id) unless the request names its own. */
public class HHInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (App.appContext != null && request.header("User-Agent") == null) {
            String ua = App.getAppUa();
            if (!TextUtils.isEmpty(ua)) request = request.newBuilder().header("User-Agent", ua).build();
        }
        return chain.proceed(request);
    }
}
