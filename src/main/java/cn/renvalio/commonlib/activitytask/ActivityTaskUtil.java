package cn.renvalio.commonlib.activitytask;

import android.content.Context;

import cn.renvalio.commonlib.utils.DLog;

/**
 * The main screen's task, and whether the app has just sent the user to another app (marked when
 * an activity of another package is started, cleared by the next resume of one of ours).
 */
public class ActivityTaskUtil {

    private static final String TAG = "ActivityTaskUtil";

    /** Task id of the main screen. */
    public static int defaultTaskId = -1;

    private static boolean openOtherApp;

    public static void openOtherApp(Context context) {
        openOtherApp = true;
        DLog.d(TAG, "open other app");
    }

    public static void endOpenOtherApp(Context context) {
        if (openOtherApp) {
            openOtherApp = false;
            DLog.d(TAG, "back from other app");
        }
    }

    public static boolean isOpenOtherApp() {
        return openOtherApp;
    }
}
