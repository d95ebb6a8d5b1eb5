package cn.renvalio.umlib;

import android.content.Context;
import android.util.Log;

/**
 * Analytics entry (pre-init before privacy consent, init after). The analytics service is not
 * part of this build, so this only records the settings and logs them when umlogEnable is set.
 */
public class UmSdk {
    private static final String TAG = "UmSdk";
    public static boolean umlogEnable;
    static boolean initialized;

    private UmSdk() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        if (umlogEnable) {
            Log.i(TAG, "preInit appKey=" + appKey + " channel=" + channel);
        }
    }

    public static void init(Context context, String channel, String appKey, String uid, String deviceId) {
        initialized = true;
        if (umlogEnable) {
            Log.i(TAG, "init channel=" + channel + " uid=" + uid + " deviceId=" + deviceId);
        }
    }
}
