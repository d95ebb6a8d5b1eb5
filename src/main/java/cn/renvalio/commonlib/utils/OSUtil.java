/*
 * MIUI is detected from a system property that is read by reflection. Flyme is detected from the
 * build display string.
 */
package cn.renvalio.commonlib.utils;

import android.os.Build;
import android.text.TextUtils;

/** Vendor ROM detection. */
public class OSUtil {
    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection. Any failure
     * returns null, and isMIUI treats null as not MIUI.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
