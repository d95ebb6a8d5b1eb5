package cn.renvalio.lib.network.http.convert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/** Parses a JSON body into the given type with Gson; String takes the body as it is. */
public class JsonConvert<T> implements Converter<T> {
    private static final Gson GSON = new Gson();
    private final Type type;

    public JsonConvert(Type type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        String text = body.string();
        if (type == String.class) return (T) text;
        return GSON.fromJson(text, type);
    }
}
