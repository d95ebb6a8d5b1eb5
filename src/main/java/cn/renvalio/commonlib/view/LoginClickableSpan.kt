/*
 * On click with a non-null url, finds the Activity behind the view's context and opens
 * CommonPrivacyDetailActivity with the url and the status bar color string as extras. Its text is
 * drawn in the given color with no underline.
 */
package cn.renvalio.commonlib.view

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.activity.CommonPrivacyDetailActivity

/**
 * color must be a string Color.parseColor accepts, such as "#0091FF"; otherwise drawing throws.
 */
class LoginClickableSpan @JvmOverloads constructor(val url: String? = null, val color: String = "#0091FF") : ClickableSpan() {

    override fun onClick(widget: View) {
        // With a null url, a click does nothing.
        url?.let {
            // The view's context may wrap the Activity (a theme wrapper, for one).
            var context = widget.context
            // Stops at the first Activity or at a context that is not a ContextWrapper.
            while (context !is Activity && context is ContextWrapper) context = context.baseContext
            if (context is Activity) {
                goPrivacyActivity(context, url)
            } else {
                // A span shown in a view with no Activity behind its context throws on click.
                throw RuntimeException()
            }
        }
    }

    private fun goPrivacyActivity(activity: Activity?, url: String) {
        if (activity != null) {
            val intent = Intent(activity, CommonPrivacyDetailActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_show_status_bar_color", activity.getString(R.string.statusbar_color))
            activity.startActivity(intent)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor(color)
        ds.isUnderlineText = false
    }
}
