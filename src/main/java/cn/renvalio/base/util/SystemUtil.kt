/*
 * Reads screen and window sizes, the status bar height, device build fields and the app's version
 * name through static helpers on a companion object. A helper given a null Context or Activity
 * returns 0 or an empty string instead of throwing. The helpers marked @JvmStatic can be called
 * from Java as plain static methods.
 */
package cn.renvalio.base.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import cn.renvalio.base.log.DLog

class SystemUtil {
    companion object {
        /**
         * Inside the companion, javaClass is the companion's own class, so this tag ends in
         * $Companion.
         */
        var TAG = javaClass.getName();

        @JvmStatic
        public fun getScreenWidth(context: Context?): Int {
            if (null == context) return 0;
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
            val defaultDisplay = wm.getDefaultDisplay();
            val screenSize = Point();
            // getRealSize reports the full display, so areas the system draws over are counted
            // too.
            defaultDisplay.getRealSize(screenSize);
            return screenSize.x;
        }

        @JvmStatic
        public fun getScreenHeight(context: Context?): Int {
            if (null == context) return 0;
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
            val defaultDisplay = wm.getDefaultDisplay();
            val screenSize = Point();
            defaultDisplay.getRealSize(screenSize);
            return screenSize.y;
        }

        @JvmStatic
        public fun getWindowContentHeight(activity: Activity?): Int {
            if (null == activity) return 0;
            val rect = Rect();
            // The visible frame leaves out areas covered by system windows, such as the status bar
            // or the soft keyboard.
            activity.window.decorView.getWindowVisibleDisplayFrame(rect);
            return rect.height();
        }

        public fun getStatusBarHeight(context: Context?): Int {
            if (null == context) return 0;
            // getIdentifier returns 0 when no framework dimen has this name, and the method then
            // returns 0.
            val resid = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resid > 0) {
                return context.getResources().getDimensionPixelOffset(resid);
            }
            return 0;
        }

        @JvmStatic
        public fun pixelToDip(context: Context?, px: Float): Int {
            if (null == context) return 0;
            val scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before toInt rounds positive values to the nearest whole number. For
            // example, 101 px at density 2.0 gives 50.5 + 0.5 = 51, and 100 px at density 3.0
            // gives 33.83, which becomes 33.
            return (px / scale + 0.5f).toInt();
        }

        @JvmStatic
        fun getSystemModel(): String? {
            return Build.MODEL;
        }

        @JvmStatic
        fun getSystemVersion(): String? {
            return Build.VERSION.RELEASE;
        }

        @JvmStatic
        fun getSystemBrand(): String? {
            return Build.BRAND;
        }

        @JvmStatic
        fun getAppVersionName(context: Context?): String {
            try {
                if (null == context) return "";
                val packageManager: PackageManager = context.getPackageManager();
                val packInfo: PackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                return packInfo.versionName;
            } catch (e: Exception) {
                DLog.e(TAG, e.message);
            }
            return "";
        }
    }
}
