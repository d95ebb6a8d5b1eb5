/*
 * Acts as the main Flutter page, adding app-wide start-up and shutdown work on top of the
 * FlutterBoost host. onCreate sets the running flags, schedules an update check and records launch
 * timing. Later, loadFlutterFinish adds the Flutter load time and sends per_app_launch once.
 * onNewIntent turns a re-delivered intent into a /flutter/jump notification through the router's
 * server, and onDestroy sends an exit event and releases shared singletons. perAppLaunchDt and
 * perAppMap are started in uploadEvent and completed in loadFlutterFinish, so the full map depends
 * on that order.
 */
package cn.renvalio.flutter.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.InstallAll
import cn.renvalio.commonlib.activity.LauncherActivity
import cn.renvalio.commonlib.activity.MainActivity
import cn.renvalio.commonlib.common.Injector
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.utils.AppManager
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.NavigatorManager
import cn.renvalio.commonlib.utils.SpUtils
import cn.renvalio.commonlib.utils.StatUtil
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.download.FileManager
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.flutter.FlutterConstant
import cn.renvalio.flutter.FlutterManager
import cn.renvalio.loglib.NativeLogManager
import org.json.JSONObject

open class MyFlutterMainActivity : MyFlutterBoostActivity() {
    /**
     * Launch duration in ms, summed from the activity gap, the launcher time and the Flutter load
     * time, each stage added only when under 10 s.
     */
    private var perAppLaunchDt: Long = 0L
    /**
     * Built by uploadEvent; loadFlutterFinish fills it only if that has run.
     */
    private var perAppMap: HashMap<String, Any>? = null
    private var startTime: Long = 0
    /**
     * Makes loadFlutterFinish send per_app_launch just once per activity instance.
     */
    private var hasAlreadySendEvent = false
    private val perAppLaunchPrivacy = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.IS_APP_RUNNING_FOREGROUND = true
        MainActivity.APP_IS_RUNNING = true
        // Start point for the load time measured in loadFlutterFinish.
        startTime = System.currentTimeMillis()
        isAppRunning = true
        checkAppUpdate()
        uploadEvent()
    }

    override fun onStart() {
        super.onStart()
        Envi.sProcessGuarder = Any()
    }

    override fun onDestroy() {
        // The exit event is queued first, while StatUtil and the injector have not yet been
        // released.
        exitEvent()
        Envi.destroy()

        ExpirableCache.remove("event_sid")
        StatUtil.release()
        InstallAll.mainExit()
        App.mActTagsValue = ""
        NavigatorManager.release()
        Injector.getDefault().release()
        MainActivity.IS_APP_RUNNING_FOREGROUND = false
        MainActivity.APP_IS_RUNNING = false
        isAppRunning = false
        super.onDestroy()
        NativeLogManager.getInstance().closeWs()
    }

    protected open fun exitEvent() {
        val map: MutableMap<String, Any> = HashMap()
        // A missing student-id is sent as an empty string.
        map["student_id"] = LocalStorage.getInstance().get("student-id") ?: ""
        EventUtil.addEvent("out_app", "A21-03", "A21", map)
    }

    protected open fun checkAppUpdate() {
        // Runs on the UI thread after an 800 ms delay.
        TaskUtils.runOnUiThread(800L) { AppManager.checkAppUpDate(this@MyFlutterMainActivity, true, null) }
    }

    // Forwards the new intent's route and arguments to Flutter as a jump notification
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val request = JsonRpcRequest()
        val rpcParams = JSONObject()
        val message = JSONObject()
        // url param
        var url = intent?.getStringExtra(FlutterConstant.url) ?: "/"
        // Each entry of a Map arguments extra is copied into message, and a key that is not a
        // String makes the cast throw; any extra that is not a Map throws RuntimeException.
        intent?.let {
            it.getSerializableExtra(FlutterConstant.arguments)?.let {
                when (it) {
                    is Map<*, *> -> {
                        it.forEach {
                            message.put(it.key as String, it.value)
                        }
                    }
                    else -> {
                        throw RuntimeException()
                    }
                }
            }
        }
        // url is put last, so it replaces any url key copied from the arguments.
        message.put("url", url)
        rpcParams.put("endpoint", "/flutter/jump")
        rpcParams.put("message", message)
        // Sent as a notification, so Flutter returns no reply.
        request.params = rpcParams
        (mRpcRouter.getJsonRpcServer() as DefaultJsonRpcServer).messageNotification(request)
    }

    companion object {
        /**
         * Upper limit for counting a launch stage; a longer value is left out of the sums.
         */
        const val MAX_TIME_10s = 10 * 1000L
        /**
         * Static flag set true in onCreate and false in onDestroy.
         */
        var isAppRunning = false
    }

    protected open fun uploadEvent() {
        // Gap between the launcher's recorded start time and now.
        var nowDifferMillis: Long = System.currentTimeMillis() - LauncherActivity.appStartTime
        // The app_active flag in wdd_generic is stored on the first run, so app_active is sent
        // once per install.
        val hasStartRecord = SpUtils.pre("wdd_generic")["app_active", false] as Boolean
        if (!hasStartRecord) {
            SpUtils.pre("wdd_generic").commitMode().put("app_active", true)
            // An empty pkgId is filled with the channel UUID before it is sent.
            if (TextUtils.isEmpty(App.pkgId)) {
                App.pkgId = Utils.getChannelUUID()
            }
            EventUtil.addEvent(
                "app_active", null, null, "app activation",
                "packageId", App.pkgId, "channel", App
                    .channel
            )
        }
        val isFirstInstall = if (!hasStartRecord) "1" else "0"
        perAppLaunchDt = nowDifferMillis
        DLog.i(
            "intoapp", "launcher -> mainActivity time difference ：" +
                    perAppLaunchDt
        )
        perAppMap = HashMap()
        perAppMap!!.put("is_first_install", isFirstInstall)
        // Launcher time counts only when it is positive and below 10 s; for example, a gap of 800
        // with appLaunchDt 1200 gives perAppLaunchDt 2000 and coldBoot "1".
        if (LauncherActivity.appLaunchDt > 0 && LauncherActivity.appLaunchDt < MAX_TIME_10s) {
            perAppLaunchDt += LauncherActivity.appLaunchDt
            perAppMap!!.put("app_init_time", LauncherActivity.appLaunchDt)
            perAppMap!!.put("coldBoot", "1")
        }
        DLog.i(
            "intoapp", "Plus the total time after the app class " +
                    "initialization process ：" + perAppLaunchDt
        )

        perAppMap!!.put("per_app_launch_privacy", perAppLaunchPrivacy)
        // The launcher time is added once. With the numbers above, into_app_dt becomes
        // 800 + 1200 = 2000.
        if (LauncherActivity.appLaunchDt != 0L && LauncherActivity.appLaunchDt < MAX_TIME_10s) {
            nowDifferMillis += LauncherActivity.appLaunchDt
        }
        // Stored as a string here; loadFlutterFinish overwrites it with the total that includes
        // the load time.
        perAppMap!!.put("delta_time", perAppLaunchDt.toString())

        // into_app_dt gets nowDifferMillis, while the map's delta_time carries perAppLaunchDt.
        StatUtil.addEvent("into_app_dt", nowDifferMillis)
        StatUtil.uploadEventMap("into_app")
        FileManager.getInstance().uploadDiskMessage()
    }

    open fun loadFlutterFinish() {
        // Time since onCreate set startTime.
        val webviewLoadTime = System.currentTimeMillis() - startTime
        if (!hasAlreadySendEvent) {
            hasAlreadySendEvent = true
            EventUtil.addEventOneKey(
                "per_app_launch_webview", null, null, "delta_time",
                "" + webviewLoadTime
            )
            // For example, 2000 plus a load of 3000 gives a delta_time of 5000; a load of 12000 is
            // still reported as webviewLoadTime but is not added.
            if (webviewLoadTime < MAX_TIME_10s) {
                perAppLaunchDt += webviewLoadTime
            }
            // If uploadEvent never built the map, it stays null and none of these fields are
            // added.
            perAppMap?.let {
                it["webviewLoadTime"] = webviewLoadTime
                it["flutterDeltaTime"] = FlutterManager.flutterDeltaTime
                it["lottie_time"] = getLottieTime()
                it["delta_time"] = perAppLaunchDt.toString()
            }
            EventUtil.addEvent("per_app_launch", null, null, perAppMap)
        }
    }

    /**
     * Still open, so a subclass can report its own lottie time.
     */
    override fun getLottieTime(): Long {
        return 0L
    }
}
