/*
 * Runs a batch of startup components, waits for each to report its end, then merges their state
 * maps and passes them to one end listener. startUpComponents stores the batch and listener in
 * shared fields, makes this object each component's end listener, and starts the components in
 * order. end() re-checks the others on every callback and notifies the listener once all are done.
 * startUp wraps this in a latch for callers that need a blocking result. The object also checks
 * through gray switches and a student API whether a class is live, and builds an update entity
 * from a gray config.
 */
package cn.renvalio.commonlib.startup

import android.text.TextUtils
import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.model.AppEntity
import cn.renvalio.commonlib.startup.component.ComponentStartUpListener
import cn.renvalio.commonlib.startup.component.StartUpComponentEndListener
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.SessionUtil
import cn.renvalio.gray.GrayManager
import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.callback.StringCallback
import cn.renvalio.lib.network.http.model.Response
import org.json.JSONObject
import java.util.HashMap
import java.util.Vector
import java.util.concurrent.CountDownLatch

object AppStartUpManager:StartUpComponentEndListener {
    /**
     * Holds the batch of the current run. A new startUpComponents call replaces it, and release()
     * clears it.
     */
    var list: Vector<ComponentStartUpListener>? = null

    var appComponentStartUpListener: AppStartUpComponentEndListener? = null

    var TAG = "AppStartUpManageer"

    fun setTag(tag: String) {
        AppStartUpManager.TAG = tag
    }

    /**
     * Runs the components and waits, on the calling (worker) thread, until all have ended; answers
     * their merged states.
     */
    fun startUp(startList: Vector<ComponentStartUpListener>): Map<String, Any?>? {
        // await has no timeout, so the calling thread stays blocked until end(state, dt) counts
        // the latch down.
        val latch = CountDownLatch(1)
        var result: Map<String, Any?>? = null
        startUpComponents(startList, object : AppStartUpComponentEndListener {
            override fun end(state: Map<String, Any>, dt: Long) {
                result = state
                latch.countDown()
            }
        })
        latch.await()
        return result
    }

    fun startUpComponent(component: ComponentStartUpListener, listener: AppStartUpComponentEndListener) {
        val vector = Vector<ComponentStartUpListener>()
        vector.add(component)
        startUpComponents(vector, listener)
    }

    fun startUpComponents(startList: Vector<ComponentStartUpListener>, listener: AppStartUpComponentEndListener) {
        // An empty batch ends at once through listener.end() and leaves list and
        // appComponentStartUpListener unchanged.
        if(startList.isEmpty()){
            listener.end()
            return
        }
        list = startList
        appComponentStartUpListener = listener
        for (item in startList) {
            // This is set before startUpComponent runs, so this object is already the component's
            // end listener when the component starts.
            item.startUpComponentEndListener = this
            var s = "开始执行" + item.appstartUpComponentName + "启动组件"
            DLog.e(TAG, s)
            item.startUpComponent()
            EventUtil.addItsInfo("appStart", "startUpComponents", null,s)
        }
    }

    override fun end(componentName: String) {
        DLog.e(TAG, componentName + " 组件启动完成")

        // The component that just ended is skipped and taken as done, and every other one must
        // report startUpComponentEnd() true. For example, with A, B and C, if A ends while B is
        // done and C is not, allFinish is false and C is logged as pending.
        var allFinish = true
        list?.forEach {
            if (it.appstartUpComponentName != componentName) {
                allFinish = allFinish && it.startUpComponentEnd()
                if(!it.startUpComponentEnd()){
                    var s = it.appstartUpComponentName + " 组件启动没有完成完成，继续等待执行"
                    DLog.e(TAG, "    " + s)
                }
            }
        }
        if(allFinish){
            DLog.i(TAG, "所有启动组件都已执行完毕，汇总上报埋点")
            val dataStateMap = HashMap<String, Any>()
            // State maps are merged in list order, so a later component's key overwrites an
            // earlier one's.
            list?.forEach {
                it.getDataStateMap()?.let { stateMap ->
                    dataStateMap.putAll(stateMap)
                }
                var s = it.appstartUpComponentName + " 组件执行时长" + it.getComponentExecueDeltaTime()
                DLog.e(TAG, "    " + s)
            }
            // dt is always 0. The listener is cleared afterwards, so a later end() callback does
            // not notify it again.
            appComponentStartUpListener?.end(dataStateMap, 0)
            EventUtil.addItsInfo("appStart", "end", null,"所有启动组件都已执行完毕")
            appComponentStartUpListener = null
        }
    }

    interface HasClassListener {
        fun result(hasClass: Boolean)
    }

    /**
     * Answers true when the check is off, no token exists, the switch is off, the request fails, or
     * the body is not JSON. A null body returns without calling the listener.
     */
    fun checkStudentHasClass(listener: HasClassListener?) {
        // Each early exit answers true.
        if (!AutoConfig.appUpdateCheckHasClass) {
            listener?.result(true)
            return
        }
        val token = SessionUtil.getToken()
        if (TextUtils.isEmpty(token)) {
            listener?.result(true)
            return
        }
        if (GrayManager.canUse("checkHasClassIn30MintsSwitch", true)) {
            // The window defaults to 30 and is replaced by the config's time field. A config that
            // is not JSON is logged and keeps 30; for example, {"time":60} requests
            // .../classroom/60.
            var time = 30
            val conf = GrayManager.findRaw("checkHasClassIn30MintsSwitch")
            if (conf != null) {
                try {
                    val json = JSONObject(conf)
                    time = json.optInt("time", 30)
                } catch (e: java.lang.Exception) {
                    DLog.e("TAG", e.message)
                }
            }
            HttpClient.get("${Envi.getStudentApiHost()}/learning/has/live/classroom/$time")
                .headers("user-token", token)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String?>?) {
                        // A null response or body returns with no callback. A body without a value
                        // key answers false through optBoolean.
                        val hasClass = response?.body() ?: return
                        try {
                            val json = JSONObject(hasClass)
                            val value = json.optBoolean("value")
                            listener?.result(value)
                        } catch (e: java.lang.Exception) {
                            listener?.result(true)
                        }
                    }

                    override fun onError(response: Response<String?>?) {
                        listener?.result(true)
                    }

                    override fun onFinish() {
                    }
                })
        } else {
            listener?.result(true)
        }
    }

    fun getAppUpdateConfigFromGraySwitch(): AppEntity? {
        var appEntity: AppEntity? = null
        // The switch defaults to off. The method returns null when the switch is off or the raw
        // config is missing. Missing keys become empty strings, and a config that is not JSON
        // throws from JSONObject.
        val canUse = GrayManager.canUse("AppUpdate", false)
        DLog.e(TAG, "获取开关配饰是否升级 ：$canUse")
        if (canUse) {
            val conf = GrayManager.findRaw("AppUpdate") ?: return null
            val json = JSONObject(conf)
            val downloadUrl = json.optString("downloadUrl")
            val text = json.optString("text")
            val version = json.optString("version")
            val activeType = json.optString("activeType")
            appEntity = AppEntity()
            val bean: AppEntity.AppVersionBean = AppEntity.AppVersionBean()
            bean.version = version
            bean.url = downloadUrl
            bean.description = text
            bean.upgradeType = activeType
            appEntity.setApp_version(bean)
        }
        return appEntity
    }

    /**
     * Releases each component of the stored batch and drops the batch. The stored end listener is
     * left as it is.
     */
    fun release(){
        list?.forEach {
            it.release()
        }
        list = null
    }

}
