/*
 * Window helpers: fullScreen asks, through legacy visibility flags, for content laid out under the
 * status bar while the app draws the bar backgrounds, and statusBarHeight gives that bar's height
 * in pixels.
 */
package cn.renvalio.lib.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager

fun Activity.fullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(true)
    }

    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
}

val Context.statusBarHeight: Int
    get() {
        // Boards reporting "windows" get 0 with no resource lookup.
        if (Build.BOARD == "windows") {
            return 0
        }

        // Resolves the platform's status_bar_height dimen by name, then converts it to whole
        // pixels.
        return resources.getDimensionPixelSize(
            resources.getIdentifier("status_bar_height", "dimen", "android")
        );
    }
