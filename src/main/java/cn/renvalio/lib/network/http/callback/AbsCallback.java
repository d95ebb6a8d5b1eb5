package cn.renvalio.lib.network.http.callback;

import android.util.Log;

import cn.renvalio.lib.network.http.model.Response;

/** A callback whose error and finish answers are optional. */
public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
        Log.w("HttpClient", "request failed: " + response.code() + " " + response.message(), response.getException());
    }

    @Override
    public void onFinish() {
    }
}
