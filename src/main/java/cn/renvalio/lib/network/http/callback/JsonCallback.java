package cn.renvalio.lib.network.http.callback;

import cn.renvalio.lib.network.http.convert.JsonConvert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** A callback that parses the JSON body into T, the type given or else the subclass's type argument. */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        if (type == null) {
            Class<?> c = getClass();
            while (!(c.getGenericSuperclass() instanceof ParameterizedType)) c = c.getSuperclass();
            type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }
}
