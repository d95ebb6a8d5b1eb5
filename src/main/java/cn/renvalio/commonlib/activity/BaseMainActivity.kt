/*
 * Runs app launch over an HTML5 web activity: a launch fragment covers the screen while startup
 * work runs, and startup timings are collected and reported once. onCreate shows the fragment,
 * then waits for the gray switch config fetch or a 5000 ms timeout, whichever comes first, and
 * runs excelCreateLife once, which hands off to the subclass's excelCreateAfterGraySwitch.
 * startUpComplate and loadWebviewFinish both call sendPerAppLaunchEventBefore, which removes the
 * fragment and sends the metrics map only after the web view, the startup components and the
 * fragment animation have all finished. The same class also routes incoming intent extras (pending
 * intent, target URL, scheme) to the web view or Jumper, offers a double-back-press exit and tears
 * down shared managers in onDestroy.
 */
package cn.renvalio.commonlib.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.InstallAll
import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.activitytask.ActivityTaskUtil
import cn.renvalio.commonlib.common.Constants
import cn.renvalio.commonlib.common.Injector
import cn.renvalio.commonlib.dialog.SimpleDialog
import cn.renvalio.commonlib.dns.DnsUtils
import cn.renvalio.commonlib.gray.GrayUtils
import cn.renvalio.commonlib.html5.Html5Activity
import cn.renvalio.commonlib.model.AppEntity
import cn.renvalio.commonlib.observer.BrightnessObserver
import cn.renvalio.commonlib.sentry.SentryManager
import cn.renvalio.commonlib.service.servicemanager.LogFileUploadManager
import cn.renvalio.commonlib.startup.AppStartUpManager
import cn.renvalio.commonlib.startup.fragment.BaseLaunchFragment
import cn.renvalio.commonlib.utils.AppManager
import cn.renvalio.commonlib.utils.BrightUtil
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.FileUtil
import cn.renvalio.commonlib.utils.GsonUtil
import cn.renvalio.commonlib.utils.Jumper
import cn.renvalio.commonlib.utils.NavigatorManager
import cn.renvalio.commonlib.utils.PackageManager
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil
import cn.renvalio.commonlib.utils.SecurityUtil
import cn.renvalio.commonlib.utils.SpUtils
import cn.renvalio.commonlib.utils.StatUtil
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.cooperation.CooperarionUtil
import cn.renvalio.commonlib.utils.download.FileManager
import cn.renvalio.commonlib.utils.kotlin.MATCH_PARENT_VIEW_GROUP
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.gray.GrayManager
import cn.renvalio.router.services.OaIdService

import com.alibaba.android.arouter.launcher.ARouter

import java.io.File

/**
 * des  启动活动
 */
abstract class BaseMainActivity(var tagTtle: String = "AppLaunch") : Html5Activity(), AppManager.CheckAppUpDateListener {

    var IS_SUPPORT_CLASS_KEY = "is_support_class"
    /**
     * Intent extra key read by handlePendingIntent; its URL is loaded straight into the web view
     * when a web view wrapper exists.
     */
    val EXTRA_TARGET_URL = "extra_target_url"
    /**
     * Intent extra key read by handlePendingIntent; its URL both replaces url and is loaded, so
     * later page switches use it.
     */
    val EXTRA_SCHEME_MAIN_URl = "scheme_main_url"

    /**
     * When true, onKeyDown takes over the back key and exitApp asks for a second press; when
     * false, back goes to the superclass.
     */
    open fun setClickTwiceExitApp(value: Boolean) {
        mClickTwiceExitApp = value
    }


    //自定义布局实现  展示启动动画
    private var launchFragment: BaseLaunchFragment? = null
    /**
     * Defaults to false, so back-press handling stays with the superclass until
     * setClickTwiceExitApp(true) is called.
     */
    private var mClickTwiceExitApp = false


    /**
     * Read from the "privacy_dt" extra in onCreate; it is stored under "privacy_time " and
     * subtracted from the total in the per_app_launch_tech calculation.
     */
    var mPrivacyTime: Long = 0//隐私检查弹窗耗时
    /**
     * 上次返回的时间
     */
    private var lastBackTime: Long = 0

    /**
     * 启动埋点是否已经上报
     */
    protected var isUpdatePerAppLaunchEvent = false
    /**
     * Reset to 0 in setUpAppStartUpEvent, then increased by LauncherActivityV2.appLaunchDt only
     * when that value is between 0 and 10000 ms exclusive; added to both delta_time and
     * native_delta_time.
     */
    var perAppLaunchDt: Long = 0//原生增量耗时
    var startTime: Long = 0//原生启动时间

    /**
     * excelCreateLife 是否已经执行过
     */
    private var isRequestNetSwitchFinish = false

    /**
     * 是否停止等待灰度配置：
     * 超过 5 * 1000 后不再等待配置拉取结果
     */
    private var isStopRequestSwitch = false

    /**
     * 启动埋点数据
     */
    var mPerAppLancherMap: MutableMap<String, Any> = HashMap()
    /**
     * Created in registerBrightnessObserver only when the "brightness" gray switch allows it, and
     * unregistered in onDestroy when present.
     */
    var observer: BrightnessObserver? = null
    /**
     * The metrics report waits for this flag; it is set on the first loadWebviewFinish, or at once
     * in showStartUpFragment when the launch fragment's main page is not H5.
     */
    var mWebviewIsFinish = false
    /**
     * Set in showStartUpFragment and again in onNewIntent; the time elapsed since then is
     * subtracted as business time in per_app_launch_tech.
     */
    var mBusinessStartTime: Long = 0
    /**
     * Overwritten from the "is_update_h5" extra (default false) in onCreate; while false,
     * cleanCache also deletes APKs and the PEPPA_ROOM_WEB directory.
     */
    var isUpdateH5 = true

    /**
     * abstract 方法实现
     * @return 返回LauncherFragment  根据实现方式进行修改
     */
    abstract fun getLaunchFragment(): BaseLaunchFragment

    /**
     * //混更后的配置表重新初始化
     * @param savedInstanceState   当一些数据
     */
    abstract fun excelCreateAfterGraySwitch(savedInstanceState: Bundle?)



    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate, so the privacy time and H5 update flag are
        // already set when later steps such as setUpAppStartUpEvent and cleanCache use them.
        mPrivacyTime = intent.getLongExtra("privacy_dt", 0)
        isUpdateH5 = intent.getBooleanExtra("is_update_h5", false)
        startTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        DLog.i(tagTtle, "BaseMainActivity oncreate")
        //上报 oaid 激活
        reportOaIdActive(getClientApiHost())
        //绑定任务栈 id
        ActivityTaskUtil.defaultTaskId = taskId

        /**
         * 用于捕获 系统原因 后的奔溃状态，如果发生了奔溃，直接return
         */
        if (mApplicationStoppedUnexpectedly) {
            // Returning here skips the launch fragment, the timeout and the gray switch fetch, so
            // excelCreateLife is never started from onCreate in this state.
            return
        }
        MainActivity.IS_APP_RUNNING_FOREGROUND = true
        MainActivity.APP_IS_RUNNING = true
        //app activation
        setUpAppStartUpEvent()
        showStartUpFragment()
        Envi.showEnvBtn(this)
        //更新sentry
        setSentryTags()
        if (PrivacyPolicyUtil.isAgree()) {
            initUMLogin()
        }
        cleanCache()
        SecurityUtil.tipSecurity(this)
        try {
            LogFileUploadManager.getInstance().uploadNativeLogFile()
        } catch (e: Exception) {
            DLog.e(tagTtle, e.message)
        }
        //上报磁盘信息
        FileManager.getInstance().uploadDiskMessage()
        // Upper bound in milliseconds on waiting for the gray switch config before continuing with
        // whatever config is present.
        val  delayedUpdateTime :Long  = 5 * 1000
        //要求在指定时间 后执行
        TaskUtils.runOnUiThread(delayedUpdateTime) {
            DLog.i(tagTtle, "BaseMainActivity onCreate --拉取配置 postDelayed $delayedUpdateTime finish ,start excelCreateAfterGraySwitch")
            // Setting this makes a later gray switch callback return early; excelCreateLife's own
            // once-only flag also stops a second run if the callback already ran it.
            isStopRequestSwitch = true
            excelCreateLife(savedInstanceState)
        }
        //拉取灰度开关配置，若配置拉取完成，则执行excelCreateAfterGraySwitch
        GrayUtils.update { isFinish: Boolean ->
            if (isStopRequestSwitch) {
                //如果已经停止等待配置，则直接返回
                return@update
            }
            DLog.i(
                tagTtle,
                "BaseMainActivity onCreate -- start excelCreateAfterGraySwitch "
            )
            // Posted to the UI thread so both this path and the timeout path run excelCreateLife
            // on the same thread, and its check-and-set of isRequestNetSwitchFinish cannot
            // interleave.
            TaskUtils.runOnUiThread {
                excelCreateLife(savedInstanceState)
            }
        }
    }

    private fun reportOaIdActive(apiHost :String?) {
        // ARouter resolves the path to a service object; nothing is reported unless it implements
        // OaIdService, and a null host is sent as an empty string.
        val service = ARouter.getInstance().build("/oaid/oaid_service")
            .navigation()
        if (service is OaIdService) {
            service.reportOaIdActive(apiHost ?: "")
        }
    }


    /*灰度开关拉取完成或等待超时后执行，只执行一次*/
    internal fun excelCreateLife(
        savedInstanceState: Bundle?
    ) {
        // Once-only guard shared by the timeout path and the gray switch callback path; the flag
        // is set before any other work, including the early return below.
        if (isRequestNetSwitchFinish) {
            DLog.i(tagTtle, "已经执行过excelCreateLife，不必重复执行")
            return
        }
        isRequestNetSwitchFinish = true


        /*
         * 程序内版本更新配置
         */
        val appUpdateConfig: AppEntity? = AppStartUpManager.getAppUpdateConfigFromGraySwitch()
        // With an update config present, subclass init and the brightness observer run only when
        // upgradeType is exactly "optional". For example, "force" or a null app_version returns
        // here; with no config at all, init proceeds.
        if (appUpdateConfig != null) {
            val appVersionInfo: AppEntity.AppVersionBean? = appUpdateConfig.app_version
            if ("optional" != appVersionInfo?.upgradeType) {
                //不是可选升级时直接返回
                return
            }

        }

        excelCreateAfterGraySwitch(savedInstanceState)
        registerBrightnessObserver()
    }

    protected fun registerBrightnessObserver() {
        if (GrayManager.canUse(
                "brightness",
                AutoConfig.brightness
            )
        ) {
            // The no-argument Handler binds to the calling thread's Looper, here the UI thread,
            // since excelCreateLife is always posted there.
            observer = BrightnessObserver(Handler())
        }
    }


    override fun onResume() {
        super.onResume()


        val isAutoBrightness = BrightUtil.getIsAutoBrightnessMode(this)
        val isModified = SpUtils.pre().get("app_close_brightness_auto_mode", false) as Boolean
        DLog.i("bright", "isAutoBrightness:$isAutoBrightness,isModified:$isModified")
        // The prompt appears only when system auto brightness is off and the stored flag is true;
        // both buttons clear the flag, so later resumes stay silent until it is set true again.
        if (!isAutoBrightness && isModified) {
            SimpleDialog.Builder(this).setType(2)
                .setTitle(
                    getString(R.string.tips)
                ).setMessage("检测到您关闭了屏幕自动亮度功能，是否到设置页开启自动亮度功能")
                .setNegativeButtonListener(getString(R.string.cancel)) { dialogView: View? ->
                    SpUtils.pre().commitMode().put("app_close_brightness_auto_mode", false)
                }.setPositiveButtonListener(getString(R.string.confirm)) { dialogView: View? ->
                    startActivity(Intent(Settings.ACTION_DISPLAY_SETTINGS))
                    SpUtils.pre().commitMode().put("app_close_brightness_auto_mode", false)
                }.create().show()
        }
    }

    override fun initUrl() {
        super.initUrl()
        DLog.i(tagTtle, "获取到的intern extra)url :" + url)
        // After the superclass sets url, an empty value falls back to Envi.getPeppaUiUrl(), so
        // loadUrl always has a target.
        if (TextUtils.isEmpty(url)) {
            DLog.i(tagTtle, "获取到的intern extra)url is null ,set default url " + Envi.getPeppaUiUrl())
            url = Envi.getPeppaUiUrl()
        }
    }


    open fun showStartUpFragment() {
        //初始化启动页
        mBusinessStartTime = System.currentTimeMillis()
        launchFragment = getLaunchFragment()
        // A non-H5 main page never gets a web view load callback, so the web view is marked
        // finished here; otherwise the metrics report would wait forever.
        if (!launchFragment!!.mainIsH5()) {
            mWebviewIsFinish = true
        }

        // A new full-size FrameLayout is laid over the existing content with addContentView; the
        // generated id gives the fragment transaction a container to attach to.
        val container = FrameLayout(this)
        container.id = View.generateViewId();
        addContentView(
            container,
            MATCH_PARENT_VIEW_GROUP
        )
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        supportFragmentManager.beginTransaction()
            .add(container.id, launchFragment!!)
            .commitAllowingStateLoss()
    }

    open fun removeFragment() {
        //清除启动遮罩，展示主界面
        DLog.i(tagTtle, "将启动页显示层取消，显示主页")
        if (launchFragment != null) {
            // The fragment fades out with alpha_out; the launchFragment field is not cleared here,
            // only release() clears it.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(0, R.anim.alpha_out)
                .remove(launchFragment!!)
                .commitAllowingStateLoss()
            launchFragment?.onDestroy()
        }
    }

    open fun h5Finished() {
        //h5更新完毕后进入的方法
        DLog.i(tagTtle, "h5子组件更新完成回调，下一步加载webview")
    }

    var h5UpdateFinish = false

    override fun loadUrl() {
        //复写webview加载的逻辑即可
        DLog.i(tagTtle, "复写loadUrl,h5状态：$h5UpdateFinish")
        // Web loading is held back until h5UpdateFinish is true; while it is false, calls to
        // loadUrl do nothing.
        if (h5UpdateFinish) {
            super.loadUrl()
        }
    }

    /**
     * 控件初始化完成回调
     * @param state   需要合并到启动埋点中的数据
     * @param startupTechTimeDt  启动耗时
     */
    open fun startUpComplate(state: Map<String, Any>?, startupTechTimeDt: Long) {
        try {
            // Merged state entries overwrite existing keys of the same name in the metrics map;
            // the launch metrics expect a Long "startUpComponentTime" to arrive this way.
            if (state != null) {
                mPerAppLancherMap.putAll(state)
            }
            // Early fragment removal happens only when this gray switch is on (default false);
            // otherwise sendPerAppLaunchEventBefore removes the fragment when reporting.
            if (GrayManager.canUse("startUpComplateRemoveFragment", false)) {
                removeFragment()
            }
            EventUtil.addItsInfo("appStart", "startUpComplate", null, "BaseMainActivity")
        } catch (e: Exception) {
            DLog.e(tagTtle, e.message)
            // On failure the event is logged with "0" and the message, and the method still goes
            // on to intent handling, reporting and the update dialog.
            EventUtil.addItsInfo("appStart", "startUpComplate", "0", "BaseMainActivity," + e.message)
        }
        //启动组件完成后，处理传递过来的参数 ，如pengding intern  ，url  ，scheme
        handlePendingIntent(intent)
        DLog.e(tagTtle, "启动全部组件已经完成，去上报启动埋点数据和执行其他任务")



        // This may do nothing if the web view has not finished yet; loadWebviewFinish calls it
        // again later.
        sendPerAppLaunchEventBefore()
        //所有的附加组件
        excuteChildMainActivityAfterAppCompnentsComplate()
        //显示app更新弹窗
        showAppUpdateDialogInMainActivity()


    }

    fun setUpAppStartUpEvent() {
        // 1 激活埋点
        // 2 启动耗时，判断是否是第一次启动 ，存储在sp中
        val appLaunchDeltaDt = System.currentTimeMillis() - LauncherActivityV2.appStartTime
        // The "app_active" flag in the "wdd_generic" prefs marks a first run; on that run it is
        // set true and a single app_active event is sent.
        val isActivated = SpUtils.pre("wdd_generic").get("app_active", false) as Boolean
        if (!isActivated) {
            SpUtils.pre("wdd_generic").commitMode().put("app_active", true)
            // An empty package id is replaced with the channel UUID before being sent with the
            // activation event.
            if (TextUtils.isEmpty(App.pkgId)) {
                App.pkgId = Utils.getChannelUUID()
            }
            EventUtil.addEvent(
                "app_active",
                null,
                null,
                "app activation",
                "package_id",
                App.pkgId,
                "channel",
                App.channel
            )
        }
        val isFirstInstall = if (isActivated) "0" else "1"
        perAppLaunchDt = 0
        var isColdBoot = "1"
        // Example: appLaunchDt 1200 gives perAppLaunchDt 1200, app_init_time 1200 and coldBoot
        // "1"; a value of 0 or 12000 gives coldBoot "0" and no app_init_time entry.
        if (LauncherActivityV2.appLaunchDt > 0 && LauncherActivityV2.appLaunchDt < 10000L) {
            //只统计启动时间小于10秒的情况
            //当前启动时间，
            perAppLaunchDt += LauncherActivityV2.appLaunchDt
            mPerAppLancherMap.put("app_init_time", LauncherActivityV2.appLaunchDt)
        } else {
            isColdBoot = "0"
        }
        mPerAppLancherMap.put("coldBoot", isColdBoot)
        mPerAppLancherMap.put("is_first_install", isFirstInstall)
        mPerAppLancherMap.put("privacy_time ", mPrivacyTime)
        sendAppStartEvent(appLaunchDeltaDt, isActivated, isColdBoot)
    }

    /**
     * 统计app的启动时长
     * @param dt
     */
    fun sendAppStartEvent(dt: Long, isFirst: Boolean, isColdStart: String) {

        val params = HashMap<String, Any>()

        params.put("activation_from", "app")
        params["is_first_start"] = isFirst.toString()
        // Start duration is capped at 50000 ms; for example, a dt of 62000 is sent as 50000 and a
        // dt of 3000 stays 3000.
        val max = 50 * 1000
        params["start_duration"] = if (dt > max) max else dt
        params["start_type"] =
            if ("1" == isColdStart) "冷启动" else "热启动"
        EventUtil.addEvent("p_public_app_start", null, null, 1, params)

    }

    /**
     * app 如果已经在前台，app本身没有被关闭，点击icon回首页时，会进入
     * 收到应用
     * @param intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Business time restarts on each new intent, and its extras go through the same routing as
        // at startup.
        mBusinessStartTime = System.currentTimeMillis()
        handlePendingIntent(intent)
    }

    /**
     * 处理intent
     * @param intent
     */
    fun handlePendingIntent(intent: Intent?) {
        val pendingIntent: Intent? = intent?.getParcelableExtra("pending_intent")
        val targetUrl: String? = intent?.getStringExtra(EXTRA_TARGET_URL)
        val scheme: String? = intent?.getStringExtra("scheme_url")
        val schemeMainUrl: String? = intent?.getStringExtra(EXTRA_SCHEME_MAIN_URl)
        // Only the first matching branch runs, in this order: pending intent, target URL (needs a
        // web view wrapper), scheme_url, scheme_main_url. For example, an intent with both
        // scheme_url and scheme_main_url handles only the scheme.
        if (pendingIntent != null) {
            startActivity(pendingIntent)
        } else if (!TextUtils.isEmpty(targetUrl) && mWebViewWrapper != null) {
            //启动如果存在targeUrl  则直接加载
            mWebViewWrapper?.loadUrl(targetUrl)
        } else if (!TextUtils.isEmpty(scheme)) {
            val root = Jumper.isToRoot(scheme)
            DLog.i(tagTtle, "scheme is ：$scheme")
            // Non-root schemes are handed to Jumper; root schemes are handled here from their
            // query parameters.
            if (!root) {
                Jumper.jumper(this, scheme)
            } else {
                // 传参数到 根目录 ui?talDeviceSn=XXX
                val queryMap = Utils.getSchemeQueryMap(scheme)
                val deviceSn = queryMap?.get("talDeviceSn")
                val talId = queryMap?.get("talId")
                val type = queryMap?.get("apprun_type")
                Log.e("deviceSn", "$deviceSn,$talId,$type")

                // When both talDeviceSn and talId are present, the root page is not loaded; the
                // upload runs unless apprun_type is "1".
                if (!TextUtils.isEmpty(deviceSn) && !TextUtils.isEmpty(talId)) {
                    if (type != "1") {
                        CooperarionUtil.upload(deviceSn, talId)
                    }
                } else {
                    //没有设备参数时加载根目录
                    val rootUrl = Jumper.getRootUrl(scheme)
                    mWebViewWrapper?.loadUrl(rootUrl)
                }
            }
        } else if (!TextUtils.isEmpty(schemeMainUrl)) {
            //加载指定的路径，同时修改 url，切换页面后使用这个修改的地址
            url = schemeMainUrl
            DLog.i(tagTtle, "接收到的传递的 schemeMainUrl is：$schemeMainUrl，进行页面刷新")
            mWebViewWrapper?.loadUrl(schemeMainUrl)
        }
    }

    /**
     * For sentry
     */
    private fun setSentryTags() {
        //for sentry  for
        // native
        SentryManager.setNativeUserId(Utils.getDeviceId(App.appContext))
        SentryManager.setSentryTagOnNative("user.device", Utils.getDeviceId(App.appContext))
        val userId = Utils.getUid()
        if (!TextUtils.isEmpty(userId)) {
            SentryManager.setSentryTagOnNative("user.id", userId)
        }
    }

    /**
     * 清理缓存文件
     */
    protected fun cleanCache() {
        //清理apk 以及 压缩包等
        TaskUtils.addWork {
            //上报压缩包信息
            FileManager.getInstance().uploadZipInfoMessage("zip_cache")
            //删除打包文件
            FileManager.getInstance().deleteZip()
            PackageManager.getInstance().clearTmpFileOut1Weeks()
            if (!isUpdateH5) {
                // APKs and the PEPPA_ROOM_WEB directory are removed only when this launch did not
                // come with an H5 update.
                FileManager.getInstance().deleteApks()
                val pathFile = File(Constants.FilePath.PEPPA_ROOM_WEB)
                if (pathFile.exists()) {
                    FileUtil.deleteFile(pathFile)
                }
            }
        }

    }

    /**
     * 更新完版本，实现该方法
     * @param isSuccess
     */
    override fun onCheckAppUpDateFinish(isSuccess: Boolean) {}

    /**
     * 弹出强制更新，必须重写方法
     * @param type  apk，h5下载按钮类型
     * @param entity
     */
    override fun showDialogType(type: String?, entity: AppEntity?) {}

    /**
     * 是否是被拦截的activity ，取消显示弹窗，暂时默认不显示
     * @return
     */
    override fun isIncepterShowDialog(): Boolean {
        // Always false, so intercepted-activity update dialogs are not shown from this activity.
        return false
    }

    open fun getClientApiHost() :String{
        // Default empty host; reportOaIdActive then receives an empty string unless a subclass
        // overrides this.
        return ""
    }

    /**
     * 弹出app更新
     */
    open fun showAppUpdateDialogInMainActivity() {
        AppManager.showUpdateDialogCallBack(this, this)
    }


    /**
     * webview加载结束后回调
     * @param loadWebiewDeltaTime 当前加载耗时
     */
    override fun loadWebviewFinish(loadWebiewDeltaTime: Long) {
        // Only the first web view finish is handled. A load time over 50000 ms is recorded as 0;
        // for example, 62000 is stored as 0 and 800 stays 800.
        if (!mWebviewIsFinish) {
            mWebviewIsFinish = true
            DLog.i(tagTtle, "webview加载结束，loadWebiewDeltaTime:$loadWebiewDeltaTime，去上报启动埋点  ")
            mPerAppLancherMap.put("webview_loading_time", if (loadWebiewDeltaTime > 50000L) 0L else loadWebiewDeltaTime)
            sendPerAppLaunchEventBefore()
        }
    }

    /**
     * 发送app启动过程的埋点之前先进行判断
     */
    private fun sendPerAppLaunchEventBefore() {
        // A local copy lets Kotlin smart-cast the mutable property to non-null for the checks
        // below.
        val launchFragment = launchFragment

        if (launchFragment == null) {
            return
        }
        DLog.i(
            tagTtle,
            "上报启动埋点检查：是否已经上报：$isUpdatePerAppLaunchEvent,webview是否加载结束：$mWebviewIsFinish,启动过程是否结束：${launchFragment
                .startUpFinish},子类launchFragment是否结束：${launchFragment.launchAppFragmentFinish}"
        )
        // Reporting needs all four: not yet reported, web view finished, startUpFinish and
        // launchAppFragmentFinish. The reported flag is set first, so later calls skip this block.
        if (!isUpdatePerAppLaunchEvent && mWebviewIsFinish) {
            //如果webview加载完毕，原生部分的组件加载完毕，并且launchFragment的动画加载结束了，所以去移除fragemt
            if (launchFragment.startUpFinish) {
                if (launchFragment.launchAppFragmentFinish) {
                    isUpdatePerAppLaunchEvent = true
                    removeFragment()
                    if (!TextUtils.isEmpty(App.getH5Version()) ) {
                        mPerAppLancherMap.put("main_h5_version", App.getH5Version())
                    }


                    // Missing timing keys default to 0L, so each report carries them and the
                    // webview_loading_time cast below finds a Long.
                    if (!mPerAppLancherMap.containsKey("ad_time")) {
                        mPerAppLancherMap.put("ad_time", 0L)
                    }
                    if (!mPerAppLancherMap.containsKey("lottie_time")) {
                        mPerAppLancherMap.put("lottie_time", 0L)
                    }
                    if (!mPerAppLancherMap.containsKey("flutter_time")) {
                        mPerAppLancherMap.put("flutter_time", 0L)
                    }
                    if (!mPerAppLancherMap.containsKey("webview_loading_time")) {
                        mPerAppLancherMap.put("webview_loading_time", 0L)
                    }
                    // Total time adds the native increment to the time elapsed since
                    // LauncherActivityV2.appStartTime.
                    val deltaTime = perAppLaunchDt + (System.currentTimeMillis() - LauncherActivityV2.appStartTime)
                    mPerAppLancherMap.put("delta_time", deltaTime)
                    val webviewLoadTime = mPerAppLancherMap[("webview_loading_time")] as Long
                    //核心业务耗时=总耗时 - 弹窗展示耗时 - bussiness + webview.loadDt
                    val bussiness = System.currentTimeMillis() - mBusinessStartTime
                    // Example: deltaTime 4000, mPrivacyTime 500, business 3000 and webview 800
                    // give 4000 - 500 - 3000 + 800 = 1300.
                    val techDt = deltaTime - mPrivacyTime - bussiness + webviewLoadTime

                    DLog.i(
                        tagTtle,
                        "deltaTime: $deltaTime , techDt:$techDt , business:$bussiness"
                    )
                    mPerAppLancherMap.put("per_app_launch_tech", techDt)

                    //新增整个应用启动耗时 原生业务组件耗时+启动耗时
                    val startUpComponentTime = mPerAppLancherMap["startUpComponentTime"] as Long
                    mPerAppLancherMap.remove("startUpComponentTime")

                    val allLaunchDt = perAppLaunchDt + startUpComponentTime
                    // native_delta_time is sent only when the sum is positive; for example, 1200 +
                    // 900 gives 2100.
                    if (allLaunchDt > 0) {
                        mPerAppLancherMap.put("native_delta_time", allLaunchDt)
                    }

                    sendPerAppLaunchEvent(mPerAppLancherMap)

                }
            }

        }
    }


    /**
     * 发送上报数据
     * @param mPerAppLancherMap
     */
    open fun sendPerAppLaunchEvent(mPerAppLancherMap: Map<String, Any>) {
        DLog.i(tagTtle, "埋点上报：" + GsonUtil.toJson(mPerAppLancherMap))
        EventUtil.addEvent("per_app_launch", null, null, mPerAppLancherMap)
        // release clears launchFragment, so later sendPerAppLaunchEventBefore calls return at the
        // null check and removeFragment does nothing.
        release()
    }

    open fun release() {
        launchFragment = null
    }


    /**
     * 在startUpComplate中所有的附加小组件加载完了，则再次通知Child父类，已经处理完了小组件，可以继续做其他事情了
     */
    open fun excuteChildMainActivityAfterAppCompnentsComplate() {
        //执行自己的等待方法，其他耗时操作执行这个方法
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed only while double-press exit is enabled; other keys and
        // disabled mode go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mClickTwiceExitApp) {
            exitApp()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    private fun exitApp() {
        val exitInterval = 3000
        val currentTime = System.currentTimeMillis()
        val deltaTime = currentTime - lastBackTime
        DLog.i(tagTtle, "onChildBack deltaTime : $deltaTime")
        // lastBackTime starts at 0, so the first press always shows the toast. A second press
        // within 3000 ms exits; for example, at +2000 ms it exits, while at +4000 ms the toast
        // shows again and the timer restarts.
        if (deltaTime < exitInterval) {
            exit()
        } else {
            lastBackTime = currentTime
            Utils.toast(
                getString(R.string.press_again_exit),
                5
            )
        }

    }

    /**
     * 主activity 的调用退出activity
     */
    open fun exit() {
        finish()
    }

    protected open fun initUMLogin() {}

    override fun onDestroy() {
        super.onDestroy()
        DLog.i(tagTtle, "BaseMainActivity onDestroy")
        Envi.destroy()
        // Foreground and running flags are cleared after shared managers are released, mirroring
        // the values set in onCreate.
        MainActivity.APP_IS_RUNNING = false
        MainActivity.IS_APP_RUNNING_FOREGROUND = false
        StatUtil.outApp()
        StatUtil.release()
        PackageManager.getInstance().deleteOldH5File()
        InstallAll.mainExit()
        DnsUtils.stop()
        App.mActTagsValue = ""
        NavigatorManager.release()
        Injector.getDefault().release()
        EventUtil.getInstance().release()
        ExpirableCache.remove("event_sid")
        // The observer exists only if the brightness gray switch allowed it, so it is unregistered
        // only when present.
        if (observer != null) {
            observer?.unregister()
        }
    }
}
