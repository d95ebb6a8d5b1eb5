package cn.renvalio.commonlib.http;

import okhttp3.Call;
import okhttp3.Response;

/** Answer of an HttpRequest call, on the main thread: the body of a 2xx response, or the failure. */
public abstract class StringCallback {
    public abstract void onSuccess(String s);

    public void onError(Call call, Exception e, Response response) {
    }
}
