/*
 * An Html5Activity shown as a smaller window. Its width and height are worked out from the screen
 * in onCreate and written to the window attributes. Any exception from changing the orientation is
 * swallowed.
 */
package cn.renvalio.login

import android.os.Bundle
import cn.renvalio.commonlib.html5.Html5Activity
import cn.renvalio.commonlib.utils.Utils

class VerifyCodeActivity : Html5Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutParams = window.attributes
        val width = Utils.getScreenWidth(this)
        val height = Utils.getScreenHeight(this)
        // In landscape the width is height*4/3, and in portrait it is the full width. The result
        // is capped at 400dp. For example, a 1080x1920 portrait screen gives 1080 px before the
        // cap.
        var windowWidth = if (width > height) height * 4 / 3 else width
        if (windowWidth > Utils.dipToPixel(400f)) {
            windowWidth = Utils.dipToPixel(400f)
        }
        // In landscape the height is the full height, and in portrait it is width*3/4, so 1080
        // gives 810 px. The result is capped at 300dp.
        var windowHeight = if (width > height) height else width * 3 / 4
        if (windowHeight > Utils.dipToPixel(300f)) {
            windowHeight = Utils.dipToPixel(300f)
        }
        layoutParams.width = windowWidth
        layoutParams.height = windowHeight
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        try {
            super.setRequestedOrientation(requestedOrientation)
        } catch (e: Exception) {
        }
    }
}
