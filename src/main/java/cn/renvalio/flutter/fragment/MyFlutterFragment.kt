/*
 * Shows a FlutterBoost page, sets the host window's system bars around it and reports when the
 * first Flutter frame is up. setImmersiveModelBar runs at creation and again from onResume.
 * Depending on AutoConfig.showStatusBar, it either colors the status bar or hides both bars.
 */
package cn.renvalio.flutter.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.StatusBarUtil
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.commonlib.utils.kotlin.getString
import cn.renvalio.flutter.activity.MyFlutterMainActivity

import com.idlefish.flutterboost.containers.FlutterBoostFragment

class MyFlutterFragment : FlutterBoostFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveModelBar()
    }

    override fun onResume() {
        super.onResume()
        // Queued through TaskUtils with 200, so the bar setup is applied again each time the
        // fragment resumes, not only at creation.
        TaskUtils.runOnUiThread(200) {
            setImmersiveModelBar()
        }
    }

    private fun setImmersiveModelBar() {
        // When this is true, the bars stay visible and only the status bar is colored.
        if (AutoConfig.showStatusBar) {
            activity?.let {
                StatusBarUtil.setStatusBarColorByString(it, R.string.statusbar_color.getString())
            }
        } else {
            // Replaces all of the decor view's flags. With IMMERSIVE_STICKY, a swipe shows the
            // bars only briefly.
            activity?.window?.decorView?.systemUiVisibility =
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            // Hide the nav bar and status bar
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


            val window: Window? = activity?.window
            // From API 28, SHORT_EDGES lets content draw into a display cutout. Assigning
            // attributes back is what makes the window apply the change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val layoutParams = window?.attributes
                layoutParams?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window?.attributes = layoutParams
            }
        }
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        EventUtil.addEvent("onFlutterUiDisplayed", null, null, mapOf("uploadTime" to System.currentTimeMillis()))
        // requireActivity throws if the fragment is detached. loadFlutterFinish is called only
        // when the host is a MyFlutterMainActivity.
        if (requireActivity() is MyFlutterMainActivity) {
            (requireActivity() as MyFlutterMainActivity).loadFlutterFinish()
        }
    }
}
