/*
 * Sets up FlutterBoost with a delegate that turns route pushes into Activity starts, and keeps the
 * engine once it is ready. For a push whose target class is a MyFlutterBoostActivity subtype, the
 * delegate starts a new task with uniqueId, the argument map and the page name as extras. Any
 * other target gets its arguments as JSON and is started for result from the top activity. When
 * the engine is ready, setup stores it and the elapsed time, then sends ACTION_FLUTTER_LOAD_FINISH
 * as a local broadcast. It then pushes the locale if configured, installs the locale handler and
 * posts the callback. flutterEngine stays null until that ready callback has run.
 */
package cn.renvalio.flutter

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.utils.LocaleUtils
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.commonlib.utils.kotlin.getApp
import cn.renvalio.commonlib.utils.kotlin.toJson
import cn.renvalio.flutter.activity.MyFlutterBoostActivity

import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions

import io.flutter.embedding.engine.FlutterEngine

import java.io.Serializable

object FlutterManager {

    /**
     * Assigned only in the engine-ready callback of setup, so it is null before setup finishes.
     */
    var flutterEngine: FlutterEngine? = null

    /**
     * When no activity is current this is the application context, which is why the start below
     * through it adds FLAG_ACTIVITY_NEW_TASK.
     */
    val mContext: Context
        get() {
            var context: ContextWrapper? = FlutterBoost.instance().currentActivity()
            if (context == null) {
                context = getApp()
            }
            return context
        }

    private var startTime: Long = 0
    /**
     * Engine-ready time minus startTime in milliseconds; for example, setup starting at 1000 and
     * the engine ready at 1450 gives 450.
     */
    var flutterDeltaTime: Long = 0

    interface FEngineCallBack {
        fun initSuccess()
    }

    /**
     * Each call resets startTime and calls FlutterBoost setup again with a new delegate.
     */
    fun initFlutterBoost(callBack: FEngineCallBack? = null) {
        doInitFlutterBoost(callBack)
    }

    private fun doInitFlutterBoost(callBack: FEngineCallBack?) {
        startTime = System.currentTimeMillis()
        FlutterBoost.instance().setup(getApp() as Application, object : FlutterBoostDelegate {
            override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
                openPage(options)
            }

            override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
                openPage(options)
            }

            // A route without targetClassKey gets MyFlutterBoostActivity from getTargetClass, so
            // it takes the first branch.
            fun openPage(options: FlutterBoostRouteOptions) {
                // getTargetClass移除参数中的targetClassKey，只能读取一次
                val targetClass = options.getTargetClass()
                if (MyFlutterBoostActivity::class.java.isAssignableFrom(targetClass)) {
                    val intent = Intent(FlutterManager.mContext, targetClass)
                    // Copied into a HashMap so it can go into the intent as a Serializable;
                    // targetClassKey has already been removed from it at this point.
                    val param: HashMap<String, Any> = HashMap(options.arguments())
                    intent.putExtra(FlutterConstant.uniqueId, options.uniqueId())
                    intent.putExtra(FlutterConstant.arguments, param as Serializable)
                    intent.putExtra(FlutterConstant.url, options.pageName())
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    FlutterManager.mContext.startActivity(intent)
                } else {
                    val intent = Intent(FlutterManager.mContext, targetClass)
                    intent.putExtra(FlutterConstant.arguments, options.arguments().toJson())
                    // Started from the top activity in its task: Android cancels a for-result start
                    // that asks for a new task. If there is no top activity, nothing is started.
                    getApp().topActivity?.startActivityForResult(intent, options.requestCode())
                }
            }

        })
        { engine ->
            //Engine初始化成功的回调
            flutterDeltaTime = System.currentTimeMillis() - startTime
            flutterEngine = engine

            // Sent after flutterEngine is assigned, so receivers of this local broadcast can use
            // the engine; global receivers do not see it.
            LocalBroadcastManager.getInstance(getApp()).sendBroadcast(Intent(ACTION_FLUTTER_LOAD_FINISH))
            if (AutoConfig.updateLocaleFromNative) {
                flutterEngine?.localizationChannel?.channel?.invokeMethod(
                    "updateLocaleFromeNative",
                    FlutterUtils.getLocaleLanguage()
                )
            }
            // A String argument on this channel is taken as a language change, whatever the method
            // name; other arguments and an empty string change nothing. Every call is answered.
            flutterEngine?.localizationChannel?.channel?.setMethodCallHandler { call, result ->
                val language = call.arguments as? String ?: ""
                if (language.isNotEmpty()) {
                    LocaleUtils.wrapLocale(getApp(), language)
                }
                result.success(null)
            }
            // initSuccess runs later through TaskUtils.handler, after the broadcast and the locale
            // handler are in place.
            callBack?.let {
                TaskUtils.handler.post {
                    it.initSuccess()
                }
            }
        }
    }

    /**
     * Receivers must register through LocalBroadcastManager to get this action.
     */
    const val ACTION_FLUTTER_LOAD_FINISH = "action_flutter_load_finish"
}
