package cn.renvalio.lib.network.http.callback;

import okhttp3.ResponseBody;

/** A callback that takes the body as a string. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
