package cn.renvalio.commonlib.utils;

import android.util.Log;

import cn.renvalio.commonlib.BuildConfig;

/** The app's logcat log; d and i print only when isLog is on, errors always. */
public class DLog {
    public static boolean isLog = BuildConfig.ISLOG;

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
}
