/*
 * Runs as a screen-less step between a tapped notification and the real destination. onCreate
 * decodes the push info extra into pushBean, routes on it, records analytics events and finishes
 * at once. A non-empty URL that does not start with "http" is first tried as a deep link inside
 * this package; only if that fails does the push type decide between opening the app, a web page
 * or a mini app. When the Flutter main activity is not running, the target intent or scheme is
 * stored in ExpirableCache and the app's launcher activity is started in its place.
 */
package com.zenmerel.chinese.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity

import cn.renvalio.commonlib.html5.Html5Activity
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.http.HttpRequest
import cn.renvalio.commonlib.http.StringCallback
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.GsonUtil
import cn.renvalio.commonlib.utils.Jumper
import cn.renvalio.flutter.activity.MyFlutterMainActivity

import com.zenmerel.chinese.utils.EnviUtils

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class PushActivity : FragmentActivity() {

    companion object {
        const val PUSH_INFO_KEY = "pushInfo"
        const val TYPE_OPEN_APP: Int = 0
        const val TYPE_NORMAL_URL: Int = 1
        const val TYPE_APP_INTERNAL_URL: Int = 2
        const val STR_HTTP = "http"
    }

    private var pushBean: PushBean? = null

    /**
     * getData must come first, because parsePushData and uploadEvent both read pushBean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getData()
        parsePushData()
        uploadEvent()
        finish()
    }

    fun getData() {
        try {
            intent?.extras?.let { extras ->
                extras[PUSH_INFO_KEY]?.let {
                    // Matches a '%' that is not followed by two hex digits, which URLDecoder would
                    // otherwise reject with an exception.
                    val regex = Regex("%(?![0-9a-fA-F]{2})")
                    var encodeStr = it.toString()
                    encodeStr = encodeStr.replace(regex, "%25")
                    // Escaping '+' keeps it literal, since URLDecoder turns a bare '+' into a
                    // space: "a+b%zz" becomes "a%2Bb%25zz" and decodes back to "a+b%zz".
                    encodeStr = encodeStr.replace("\\+".toRegex(), "%2B")
                    val pushInfo =
                        URLDecoder.decode(encodeStr, "utf-8")
                    pushBean = GsonUtil.parseJson(pushInfo, PushBean::class.java)
                }
                DLog.i("lln", "pushInfo -- : $pushBean")
            }
        } catch (e: Exception) {
            // Any decode or parse failure leaves pushBean null, so nothing is opened and the
            // events report an empty task id.
            DLog.e("lln", "getData -- Execption: ", e)
        }
    }

    private fun uploadEvent() {
        val attr = HashMap<String, Any>()
        // A missing student id or push id is sent as an empty string rather than being left out.
        attr["student_id"] = LocalStorage.getInstance().get("student-id") ?: ""
        attr["push_task_id"] = pushBean?.id ?: ""
        EventUtil.addEvent("view_page", "ENTER", "C7");
        EventUtil.addEvent("click_generic", "C7-01", "C7", attr);
    }

    /**
     * Posts an empty body to the gateway's read endpoint for this push id; success is only logged
     * and errors are ignored.
     */
    private fun uploadReadMsg() {
        val params = HashMap<String, Any>()
        HttpRequest.getInstance()
            .post(
                "${EnviUtils.getSeGatewayServer()}/push/read/${pushBean?.id}",
                params,
                object : StringCallback() {
                    override fun onSuccess(s: String) {
                        DLog.i("lln", "push uploadeReadMsg onSuccess -- s: $s")
                    }

                    override fun onError(call: Call, e: Exception, response: Response?) {
                    }
                }
            )
    }


    private fun parsePushData() {
        // With no parsed payload nothing is opened, and onCreate still finishes the activity.
        if (pushBean == null) return
        try {
            val url = pushBean?.url
            if (TextUtils.isEmpty(url)) {
                openApp()
                return
            }
            // url cannot be null here, since TextUtils.isEmpty returned false; a deep link that
            // opens ends routing before type is looked at.
            if (tryOpenSchema(url!!)) return
            when (pushBean?.type) {
                TYPE_OPEN_APP -> {
                    openApp()
                }
                TYPE_NORMAL_URL -> {
                    var normalUrl = url
                    if (!normalUrl.startsWith("http://") && !normalUrl.startsWith("https://")) {
                        normalUrl = "http://$normalUrl"
                    }
                    openPage(normalUrl)
                }
                TYPE_APP_INTERNAL_URL -> {
                    // The mini app is opened only when the flag is 1 and the openmini map is
                    // present; otherwise the url is treated as a path and appended to the
                    // Envi.getPeppaUiUrl() base.
                    if (pushBean?.extra?.isOpenMini() == true && pushBean?.extra?.openmini != null) {
                        openMini(GsonUtil.toJson(pushBean?.extra?.openmini))
                    } else
                        openPage("${Envi.getPeppaUiUrl()}$url")
                }
                else ->
                    openPage(url)
            }

        } catch (e: Exception) {
            DLog.e("lln", "parsePushData :", e)
        }
    }

    private fun openMini(openmini: String?) {
        // The openmini JSON is URL-encoded into a query parameter; this scheme is used only on the
        // branch where the app is not running.
        val scheme = "renvalio-ailite://toMiniapp?params=${URLEncoder.encode(openmini, "utf-8")}"
        if (MyFlutterMainActivity.isAppRunning) {
            Jumper.goToMiniApp(this, openmini)
        } else {
            try {
                val launchIntent: Intent =
                    packageManager.getLaunchIntentForPackage(packageName)!!
                // The scheme is cached before the launcher starts; any failure here, including a
                // missing launch intent, is swallowed and nothing opens.
                ExpirableCache.put("scheme_url", scheme)
                startActivity(launchIntent)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Wraps the URL for Html5Activity, with the push title and the title-bar flag from extra.
     */
    private fun openPage(url: String?) {
        val intent = Intent(this, Html5Activity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("extra_url", url)
            putExtra("extra_title", pushBean?.title)
            putExtra("extra_show_title_bar", pushBean?.extra?.isShowTitleBar())
        }
        DLog.i("lln", "PushActivity openPage -- url: $url")
        if (MyFlutterMainActivity.isAppRunning) {
            startActivity(intent)
            DLog.i("lln", "PushActivity openPage : Open ExistActivity")
        } else {
            // If the package has no launch intent, the !! below throws, and the exception is
            // caught and logged by parsePushData.
            ExpirableCache.put("pending_intent", intent)
            val launcherIntent: Intent =
                packageManager.getLaunchIntentForPackage(packageName)!!
            startActivity(launcherIntent)
            DLog.i("lln", "PushActivity openPage : Open LauncherActivity")
        }
    }

    /**
     * When the app is already running, nothing is started here; the call only logs.
     */
    private fun openApp() {
        if (MyFlutterMainActivity.isAppRunning) {
            DLog.i("lln", "PushActivity openApp : Open ExistActivity")
        } else {
            val launchIntent: Intent =
                packageManager.getLaunchIntentForPackage(packageName)!!
            startActivity(launchIntent)
            DLog.i("lln", "PushActivity openApp : Open LauncherActivity")
        }
    }

    private fun tryOpenSchema(url: String): Boolean {
        if (url.startsWith(STR_HTTP, false)) {
            return false
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                `package` = packageName
            }
            startActivity(intent)
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * URL-decodes the "url" field of a JSON string and returns the re-serialized object; on any
     * failure the input is returned unchanged.
     */
    private fun decodeExtraUrl(extra: String): String {
        try {
            val obj = JSONObject(extra)
            obj.put("url", URLDecoder.decode(obj.optString("url"), "utf-8"))
            return obj.toString()
        } catch (e: Exception) {
            return extra
        }
    }
}
