package cn.renvalio.commonlib.utils;

/**
 * The signed-in user's session as the pages store it in the html5 layer's LocalStorage. That layer
 * builds on utils, so it is looked up by name here rather than imported.
 */
public class SessionUtil {
    /** The user token ("user-token"), null when nobody is signed in. */
    public static String getToken() {
        return read("user-token");
    }

    /** The signed-in student's id ("student-id"), null when nobody is signed in. */
    public static String getUid() {
        return read("student-id");
    }

    private static String read(String key) {
        try {
            Class<?> storage = Class.forName("cn.renvalio.commonlib.html5.LocalStorage");
            Object instance = storage.getMethod("getInstance").invoke(null);
            return (String) storage.getMethod("get", String.class).invoke(instance, key);
        } catch (Exception e) {
            DLog.e("SessionUtil", "read " + key + ": " + e);
            return null;
        }
    }
}
