package cn.renvalio.umlib;

import android.app.Activity;
import android.util.Log;

/** Page analytics hooks called from the activities; they only log once UmSdk.init has run. */
public class UmUtil {
    private static final String TAG = "UmUtil";

    private UmUtil() {
    }

    public static void onActivityPause(Activity activity) {
        if (UmSdk.initialized && UmSdk.umlogEnable) {
            Log.i(TAG, "pause " + activity.getClass().getSimpleName());
        }
    }

    public static void mobclickAgentResume(Activity activity) {
        if (UmSdk.initialized && UmSdk.umlogEnable) {
            Log.i(TAG, "resume " + activity.getClass().getSimpleName());
        }
    }
}
