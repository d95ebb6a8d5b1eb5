/*
 * Base HTML5 activity for the app's web pages. After the parent builds the screen, it applies
 * immersive bars, keeps the soft keyboard hidden and panning rather than resizing, and keeps the
 * screen on. When the parent provides a loading animation view, that view is resized to nearly
 * full screen width and a fixed height.
 */
package com.zenmerel.chinese.activity

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import cn.renvalio.commonlib.html5.Html5Activity
import cn.renvalio.commonlib.utils.BarUtil
import cn.renvalio.commonlib.utils.Utils

open class SparkChineseHtml5Activity : Html5Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtil.setImmersiveModelBar(this)
        // SOFT_INPUT_ADJUST_PAN shifts the window instead of resizing the web content when the
        // keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Runs after super.onCreate so the parent has had its chance to create mLoadingLottieView;
        // a null view skips the resize.
        mLoadingLottieView?.let {
            try {
                // H5加载动画缩放
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // For example, a 1080-pixel-wide screen gives a width of 1026, with the height
                // fixed at 200 dp converted to pixels.
                lp.width = (Utils.getScreenWidth(this) * 0.95).toInt();
                lp.height = Utils.dipToPixel(200f);
                it.layoutParams = lp;
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }
}
