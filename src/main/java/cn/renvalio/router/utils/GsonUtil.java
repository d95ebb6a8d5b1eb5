package cn.renvalio.router.utils;

import cn.renvalio.kmm.GsonKt;

/**
 * JSON through the shared Gson.
 */
public class GsonUtil {

    public static String toJson(Object object) {
        return GsonKt.getGson().toJson(object);
    }
}
