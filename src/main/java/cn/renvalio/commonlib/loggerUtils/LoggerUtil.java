package cn.renvalio.commonlib.loggerUtils;

import android.util.Log;

import com.orhanobut.logger.Logger;

/**
 * Log lines kept on disk (through the adapters added to Logger): "key: message" under the tag.
 */
public class LoggerUtil {
    private LoggerUtil() {
    }

    public static void logInfo(String tag, String key, String message) {
        Logger.log(Log.INFO, tag, key + ": " + message, null);
    }

    public static void logError(String tag, String key, String message) {
        Logger.log(Log.ERROR, tag, key + ": " + message, null);
    }
}
