/*
 * Android log wrapper: the verbose, debug and info calls write only while isLog is true, and every
 * error overload always writes. Each message passes through String.valueOf, so a null msg is
 * logged as the text "null".
 */
package cn.renvalio.base.log;

import android.util.Log;

/**
 * Log for the base libraries: errors and warnings always, the rest only while isLog is on.
 */
public class DLog {

    /**
     * Starts from the common library's build flag, but it is public and non-final, so code can
     * switch verbose, debug and info output on or off while the app runs.
     */
    public static boolean isLog = cn.renvalio.commonlib.BuildConfig.ISLOG;

    public static void v(String tag, String msg) {
        if (isLog) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLog) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        // The throwable's string form, its class and message, also serves as the message.
        Log.e(tag, String.valueOf(tr), tr);
    }
}
