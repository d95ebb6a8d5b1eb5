/*
 * Shows a consent dialog for the privacy policy over a tinted full-screen activity and reports the
 * user's choice through the activity result. Agreeing records consent and re-runs the
 * application's initSDK, which does nothing until consent exists. Declining returns
 * RESULT_CANCELED. Two bracketed titles in the message text become tappable links that open
 * PrivacyDetailActivity on the user page or the privacy page. The back key, outside taps and
 * dialog cancel are all blocked, so the two buttons are the only way out.
 */
package com.zenmerel.chinese.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.utils.BarUtil
import cn.renvalio.commonlib.utils.LocaleUtils
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil
import cn.renvalio.commonlib.utils.Utils
import com.zenmerel.chinese.R
import com.zenmerel.chinese.common.UrlConstants
import java.util.regex.Pattern

class PrivacyDialogActivity : Activity() {

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var mExtras: Bundle? = null
    private var startShowTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtil.setImmersiveModelBar(this)
        screenWidth = Utils.getScreenWidth(this)
        screenHeight = Utils.getScreenHeight(this)
        val rootView = LinearLayout(this)
        // The activity paints the dim backdrop itself, because the dialog's own dim amount is set
        // to 0 below.
        rootView.setBackgroundColor(Color.parseColor("#99000000"))
        setContentView(rootView)
        mExtras = intent.extras
        showPrivacyDialog()
    }

    private fun showPrivacyDialog() {
        // Skips showing a dialog on an activity that is already closing, which would otherwise
        // risk a window-leak error.
        if (isFinishing) return
        startShowTime = System.currentTimeMillis()
        val dialog = Dialog(this)
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        val lp = window.attributes
        // The width is a fixed pixel count, not derived from screenWidth, while the height fills
        // the screen.
        lp.width = 1000
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparent)
        window.setGravity(Gravity.CENTER)
        dialog.setContentView(R.layout.dialog_privacy_policy)
        window.setDimAmount(0f)
        val title = dialog.findViewById<TextView>(R.id.title)
        title.setTypeface(Typeface.DEFAULT_BOLD)

        // Consent is stored before initSDK, because initSDK returns immediately when
        // PrivacyPolicyUtil.isAgree is false.
        dialog.findViewById<View>(R.id.btn_yes).setOnClickListener {
            dialog.dismiss()
            PrivacyPolicyUtil.agree()
            (application as App).initSDK()
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.findViewById<View>(R.id.btn_no).setOnClickListener {
            dialog.dismiss()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        val message2 = dialog.findViewById<TextView>(R.id.message2)
        val spannableStringBuilder = SpannableStringBuilder()
        val message2Str = message2.text.toString()
        // The text must contain at least two 《》 pairs, or indexing [1] throws. For example,
        // "读《甲》和《乙》" gives left [1,5] and right [3,7], so the spans cover [1,4) and [5,8),
        // brackets included.
        val leftPosition = findIndex(message2Str, "《")
        val rightPosition = findIndex(message2Str, "》")
        spannableStringBuilder.append(message2Str)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showRegister()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#3792f7")
                ds.isUnderlineText = false
            }
        }, leftPosition[0], rightPosition[0] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showPrivacy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#3792f7")
                ds.isUnderlineText = false
            }
        }, leftPosition[1], rightPosition[1] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans.
        message2.movementMethod = LinkMovementMethod.getInstance()
        message2.text = spannableStringBuilder
        // Together with the back-key override, this leaves btn_yes and btn_no as the only exits.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // 按下后退按钮无效
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consuming KEYCODE_BACK here stops the activity from closing without a result being set.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    private fun showRegister() {
        val intentToH5 = Intent(this, PrivacyDetailActivity::class.java)
        // Both links append a path to the same H5 base URL and turn off the client's custom
        // loading page.
        intentToH5.putExtra("extra_url", UrlConstants.h5BaseUrl + "user")
        intentToH5.putExtra("extra_show_client_custom_page_start_loading", false)
        startActivity(intentToH5)
    }

    private fun showPrivacy() {
        val intentToH5 = Intent(this, PrivacyDetailActivity::class.java)
        intentToH5.putExtra("extra_url", UrlConstants.h5BaseUrl + "privacy")
        intentToH5.putExtra("extra_show_client_custom_page_start_loading", false)
        startActivity(intentToH5)
    }

    private fun findIndex(str: String, pat: String): ArrayList<Int> {
        val indexs = ArrayList<Int>()
        // The markers are matched as a regex; 《 and 》 are not special characters, so each match is
        // a single literal character.
        val p = Pattern.compile(pat)
        val m = p.matcher(str)
        while (m.find()) {
            indexs.add(m.start())
        }
        return indexs
    }


    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context in the locale saved under "se-locale" so the dialog strings use it; a
        // null newBase throws on the !! assertion.
        super.attachBaseContext(LocaleUtils.wrapLocale(newBase!!, LocalStorage.getInstance().get("se-locale")))
    }
}
