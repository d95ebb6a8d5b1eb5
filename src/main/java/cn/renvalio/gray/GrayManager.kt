package cn.renvalio.gray

import android.content.Context
import cn.renvalio.commonlib.BuildConfig
import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.callback.StringCallback
import cn.renvalio.lib.network.http.model.Response
import cn.renvalio.storage.StorageModule
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/** Told after a fetch changed the switches. */
fun interface GrayListener {
    fun onGrayUpdate()
}

/**
 * Feature switches ("gray" rollout). A config is {"<group>": [{"name", "sign", "value", "raw"}...]}:
 * value is the switch, raw an optional config text. The build's GRAY_JSON gives the defaults; a
 * config fetched from the gray server wins per name and is kept for the next start.
 */
object GrayManager {

    private const val SP_NAME = "renvalio_gray"
    private const val KEY_JSON = "gray_json"

    private class Switch(val value: Boolean, val raw: String?)

    private val defaults: Map<String, Switch> = parse(BuildConfig.GRAY_JSON)
    @Volatile
    private var fetched: Map<String, Switch>? = null
    private val listeners = CopyOnWriteArrayList<GrayListener>()

    fun canUse(name: String, defaultValue: Boolean): Boolean = find(name)?.value ?: defaultValue

    fun findRaw(name: String): String? = find(name)?.raw

    fun addListener(listener: GrayListener?) {
        if (listener != null) listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: GrayListener?) {
        listeners.remove(listener)
    }

    /** Fetches the config at url; the callback gets whether a valid config arrived. */
    fun update(url: String, callback: ((Boolean) -> Unit)?) {
        HttpClient.get(url).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val applied = apply(response?.body())
                callback?.invoke(applied)
            }

            override fun onError(response: Response<String>?) {
                callback?.invoke(false)
            }
        })
    }

    private fun find(name: String): Switch? = (fetched ?: loadSaved())[name] ?: defaults[name]

    private fun apply(json: String?): Boolean {
        val map = try {
            parse(json!!)
        } catch (e: Exception) {
            return false
        }
        fetched = map
        prefs()?.edit()?.putString(KEY_JSON, json)?.apply()
        listeners.forEach { it.onGrayUpdate() }
        return true
    }

    private fun loadSaved(): Map<String, Switch> {
        val map = try {
            parse(prefs()?.getString(KEY_JSON, null) ?: "{}")
        } catch (e: Exception) {
            emptyMap()
        }
        fetched = map
        return map
    }

    private fun prefs() = StorageModule.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    private fun parse(json: String): Map<String, Switch> {
        val result = HashMap<String, Switch>()
        val obj = JSONObject(json)
        for (group in obj.keys()) {
            val items = obj.optJSONArray(group) ?: continue
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                val name = item.optString("name")
                if (name.isEmpty()) continue
                result[name] = Switch(item.optBoolean("value"), if (item.isNull("raw")) null else item.optString("raw"))
            }
        }
        return result
    }
}
