package cn.renvalio.commonlib.utils.flog;

import cn.renvalio.commonlib.utils.DLog;

/** Log lines kept in the session's log file (FLogManager) as well as in logcat. */
public class FLog {
    public static void d(String tag, String msg) {
        DLog.d(tag, msg);
        FLogManager.getINSTANCE().write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        DLog.i(tag, msg);
        FLogManager.getINSTANCE().write("I", tag, msg);
    }
}
