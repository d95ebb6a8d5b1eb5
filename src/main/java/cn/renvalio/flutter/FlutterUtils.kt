/*
 * Builds FlutterBoost open requests for Flutter pages, prefilled with app and session data.
 * appInfo creates a fresh map on each read from the device id, environment, local-storage values,
 * locale and timezone. openFlutterPage layers the caller's args on top, sets the target class and
 * hands the options to FlutterBoost.open, which reaches the delegate in FlutterManager.
 * getLocaleLanguage is shared with the locale push that FlutterManager makes when the engine is
 * ready.
 */
package cn.renvalio.flutter

import android.text.TextUtils

import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.dialog.WebEnviConfigDialog
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.utils.AppManager
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.LocaleUtils
import cn.renvalio.flutter.activity.MyFlutterBoostActivity

import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions

import java.util.TimeZone

object FlutterUtils {
    @JvmStatic
    @JvmOverloads
    fun openFlutterPage(router: String, clazz: Class<out MyFlutterBoostActivity> = MyFlutterBoostActivity::class.java, args: Map<String, Any?> = emptyMap()) {
        val param = appInfo.apply {
            putAll(args)
        }
        val builder = FlutterBoostRouteOptions.Builder()
            .pageName(router)
            .requestCode(1111)
        // This is set after args so callers can't replace it. getTargetClass removes the entry
        // before the arguments reach the page.
        param[targetClassKey] = clazz
        val options = builder.arguments(param).build()
        FlutterBoost.instance().open(options)
    }

    @JvmStatic
    val appInfo: MutableMap<String, Any?>
        get() = mutableMapOf<String, Any?>().apply {
            put("deviceId", changeNullValue(App.getAppDeviceId()))
            put("environmentVariable", changeNullValue(Envi.getEnviText()))
            put("independentEnvironment", changeNullValue(LocalStorage.getInstance().get(WebEnviConfigDialog.RENVALIO_ENV_META)))
            put("channelId", changeNullValue(App.pkgId))
            put("token", changeNullValue(LocalStorage.getInstance().get("user-token")))
            // A null or empty stored value becomes the Int 0, so userId is either a String or an
            // Int.
            var accessUserId: Any? = LocalStorage.getInstance().get("ACCESS_USER_ID")
            if(TextUtils.isEmpty(accessUserId as? String ?: "")){
                accessUserId = 0
            }
            put("userId", accessUserId)
            put("isGuest", changeNullValue(LocalStorage.getInstance().get("isGuest")))
            put("sId", changeNullValue(AppManager.getAppSid()))
            put("seLocale", getLocaleLanguage())
            val tz = TimeZone.getDefault()
            put("timezone", tz.id)
        }

    /**
     * Turns null or "" into "" and returns any other string unchanged.
     */
    fun changeNullValue(nullString: String?): String {
        var value = ""
        if (!TextUtils.isEmpty(nullString)) {
            value = nullString.toString()
        }
        return value
    }

    /**
     * The stored language wins; otherwise the supported match for the system locale is formatted
     * as language-country, for example "en-US".
     */
    fun getLocaleLanguage(): String {
        var language = LocalStorage.getInstance().get(AutoConfig.localStorageLangKey)
        if (language.isNullOrEmpty()) {
            val supportLanguage = LocaleUtils.findSupportLanguage(LocaleUtils.getSystemLocale())
            language = "${supportLanguage.language}-${supportLanguage.country}"
        }
        return language
    }
}
