package cn.renvalio.lib.network.http.callback;

import cn.renvalio.lib.network.http.convert.Converter;
import cn.renvalio.lib.network.http.model.Response;

/** Answers of an asynchronous request, on the main thread; the callback also converts the body. */
public interface Callback<T> extends Converter<T> {
    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
