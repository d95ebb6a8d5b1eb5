package cn.renvalio.commonlib.gray

import android.net.Uri
import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.BuildConfig
import cn.renvalio.commonlib.common.EnviHost
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.gray.GrayManager
import cn.renvalio.storage.StorageModule

/**
 * The app's side of the gray switches: fetches them from the gray host (the QA one when
 * Envi.grayUseQa is set) at start and again on return from a long stay in the background.
 */
object GrayUtils {

    private const val REFRESH_AFTER_BACKGROUND_MS = 5 * 60 * 1000L
    private var inited = false
    private var backgroundAt = 0L

    @JvmStatic
    fun init() {
        if (inited) return
        inited = true
        update(null)
    }

    /** Fetches the switches now; the callback gets whether new ones arrived. */
    @JvmStatic
    fun update(callback: ((Boolean) -> Unit)?) {
        if (!BuildConfig.openGray) {
            callback?.invoke(false)
            return
        }
        GrayManager.update(grayUrl(), callback)
    }

    @JvmStatic
    fun background() {
        backgroundAt = System.currentTimeMillis()
    }

    @JvmStatic
    fun foreground() {
        if (backgroundAt > 0 && System.currentTimeMillis() - backgroundAt >= REFRESH_AFTER_BACKGROUND_MS) {
            update(null)
        }
        backgroundAt = 0
    }

    @JvmStatic
    fun canUse(key: String, defaultValue: Boolean): Boolean = GrayManager.canUse(key, defaultValue)

    /** The app-review state for H5 pages (numeric text), from the "verifyState" switch config. */
    @JvmStatic
    fun getVerifyState(): String? = GrayManager.findRaw("verifyState")

    private fun grayUrl(): String {
        val host = if (Envi.grayUseQa()) EnviHost.GrayApi.G_QA else Envi.getGrayHost()
        val context = StorageModule.getContext()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return Uri.parse(host + AutoConfig.grayType).buildUpon()
            .appendQueryParameter("platform", "android")
            .appendQueryParameter("packageName", context.packageName)
            .appendQueryParameter("appVersion", version)
            .appendQueryParameter("deviceId", Utils.getDeviceId(context))
            .build().toString()
    }
}
