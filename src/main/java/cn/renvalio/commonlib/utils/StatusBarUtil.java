/*
 * Sets an Activity window's status bar color and chooses light or dark status bar icons for it.
 * Colors arrive as a string, a color resource id or a raw int, and all three paths end in
 * Window.setStatusBarColor. The string path also stores the string in a shared static field and
 * picks dark icons only for white. OSUtil decides how the icon mode is written: MIUI and Flyme
 * windows get vendor flags through reflection, and other windows on API 23 or later get
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Vendor errors are logged through DLog and returned as false
 * rather than thrown.
 */
package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Holds the last string passed to setStatusBarColorByString. It is assigned before parsing, so
     * it also holds a string that failed to parse.
     */
    public static String statusBarColor;
    private static final String TAG = "StatusBarUtil";

    /**
     * 设置状态栏很透明的，但不是很好看
     *
     * @param activity
     */
    public static void setTranslucentStatus(Activity activity) {
        // Clearing the translucent flag and letting the window draw the bar background is what
        // lets the transparent color below show. setSystemUiVisibility replaces any earlier
        // visibility flags with LAYOUT_FULLSCREEN alone, so content lays out under the bar; a
        // later setStatusBarMode on the API 23 path keeps that flag.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     */
    public static void setStatusBarColorByString(Activity activity, String color) {
        statusBarColor = color;
        try {
            // Color.parseColor throws IllegalArgumentException for an unknown string before
            // anything is set, and the catch below only logs it, so neither the color nor the icon
            // mode changes.
            StatusBarUtil.setStatusBarColor(activity, Color.parseColor(color));
            // A white bar, however written ("#FFFFFF", "#ffffff", "white"), selects dark icons.
            if (Color.parseColor(color) == Color.WHITE) {
                StatusBarUtil.setStatusBarMode(activity, true);
            } else {
                StatusBarUtil.setStatusBarMode(activity, false);

            }

        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     */
    public static void setStatusBarColorByResourceColor(Activity activity, int color) {
        // The argument is a color resource id, resolved through Resources.getColor. The icon mode
        // is left as it was.
        StatusBarUtil.setStatusBarColor(activity, activity.getResources().getColor(color));
    }


    private static void setStatusBarColor(Activity activity, int statusColor) {
        if (activity instanceof Activity) {
            Window window = activity.getWindow();
            window.setStatusBarColor(statusColor);

        }
    }


    /**
     * Both branches set the color, but only blackStatus true switches to dark icons. False does
     * not reset the icons to light.
     */
    public static void setStatusBarMode(Activity activity, boolean blackStatus, int color) {
        if (!blackStatus) {
            setStatusBarColor(activity, color);
        } else {
            setStatusBarColor(activity, color);
            setStatusBarMode(activity, true);
        }
    }

    /**
     * @param activity
     * @param dark     深色模式
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        if (!(activity instanceof Activity)) {
            return;
        }
        // MIUI is checked before Flyme, and both before the API level, so a vendor ROM uses its
        // own flags even on API 23 or later. On other ROMs below API 23 nothing happens.
        if (OSUtil.isMIUI()) {
            setMIUIStatusBarTextMode(activity, dark);
        } else if (OSUtil.isFlyme()) {
            setFlymeStatusBarTextMode(activity, dark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window win = activity.getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Flags set earlier, such as LAYOUT_FULLSCREEN, are kept; only the icon mode changes.
            View decorView = win.getDecorView();
            int kept = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (dark) {
                decorView.setSystemUiVisibility(kept | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Light icons: LIGHT_STATUS_BAR is removed and LAYOUT_STABLE is added. For
                // example, LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR becomes LAYOUT_FULLSCREEN |
                // LAYOUT_STABLE.
                decorView.setSystemUiVisibility(kept | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * 設置Flyme狀態欄
     *
     * @param activity
     * @param dark
     * @return
     */
    public static boolean setFlymeStatusBarTextMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        boolean result = false;
        try {
            WindowManager.LayoutParams param = window.getAttributes();
            // Both fields are looked up by name through reflection. Where
            // WindowManager.LayoutParams lacks them, getDeclaredField throws NoSuchFieldException,
            // which is logged, and the method returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlag.setAccessible(true);
            // The flag constant is static, so null is passed as the instance; meizuFlags is read
            // from this window's own params.
            int darkVal = darkFlag.getInt(null);
            int nowFlag = meizuFlag.getInt(param);

            if (dark) {
                nowFlag = nowFlag | darkVal;
            } else {
                nowFlag = nowFlag & ~darkVal;
            }
            meizuFlag.setInt(param, nowFlag);
            // The changed params only reach the window through setAttributes.
            window.setAttributes(param);
            result = true;
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 设置miui 模式
     *
     * @param activity
     * @param dark
     * @return
     */
    public static boolean setMIUIStatusBarTextMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The dark-mode constant lives on a class looked up by name. Where that class is
                // absent, Class.forName throws, the error is logged and false is returned.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                // result turns true as soon as the vendor call succeeds, before the standard flags
                // below are written.
                result = true;
                // On API 23 or later the standard flag is written too. Here setSystemUiVisibility
                // replaces every other visibility flag, unlike the non-vendor path in
                // setStatusBarMode, which keeps them.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                }
            } catch (Exception e) {
                DLog.e(TAG, e.getMessage());
            }
        }
        return result;
    }
}
