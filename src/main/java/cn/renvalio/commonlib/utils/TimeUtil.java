/*
 * Formats the current moment with a caller-given SimpleDateFormat pattern in the device's default
 * locale.
 */
package cn.renvalio.commonlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time formatting. */
public class TimeUtil {
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
