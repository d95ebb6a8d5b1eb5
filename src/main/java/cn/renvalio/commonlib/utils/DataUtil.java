/*
 * Maps a null string to the empty string and returns any other string unchanged.
 */
package cn.renvalio.commonlib.utils;

/** Null-safe text values. */
public class DataUtil {
    public static String getStrNoNull(String text) {
        return text == null ? "" : text;
    }
}
