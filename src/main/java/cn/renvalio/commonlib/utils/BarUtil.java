/*
 * Puts an activity's window into sticky immersive mode through decor view system UI flags. On
 * Android P and later it also lets the window draw into the display cutout on the short edges.
 */
package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.renvalio.AutoConfig;

/**
 * Immersive pages: content under the system bars, navigation bar hidden (swipe shows it briefly),
 * status bar hidden too unless AutoConfig.BarUtilImmersiveModelShowStatusBar.
 */
public class BarUtil {
    public static void setImmersiveModelBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // When the config flag is set, these two flags are left off, so the status bar stays
        // visible and content is laid out below it.
        if (!AutoConfig.BarUtilImmersiveModelShowStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        // layoutInDisplayCutoutMode exists only from API 28, and setAttributes is what applies the
        // changed params to the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
