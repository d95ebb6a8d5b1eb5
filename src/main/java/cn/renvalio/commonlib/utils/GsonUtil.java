/*
 * Both methods go through one static Gson, so writing and parsing JSON share the same default
 * settings.
 */
package cn.renvalio.commonlib.utils;

import com.google.gson.Gson;

/** JSON through one shared Gson. */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
