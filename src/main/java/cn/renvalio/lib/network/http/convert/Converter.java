package cn.renvalio.lib.network.http.convert;

/** Turns a raw response into the result type. */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
