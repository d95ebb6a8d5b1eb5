package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Screen orientation of a page: 1 portrait, 2 landscape (either side), other values follow the sensor. */
public class ScreenUtils {
    public static void setOrientation(Activity activity, int orientation) {
        if (activity == null) return;
        if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
