/*
 * Sets up process-wide state for the app and watches activity lifecycles to detect moves between
 * foreground and background. attachBaseContext runs first: it starts storage and multidex, fills
 * the static context fields and registers the lifecycle callbacks. onCreate then runs a fixed
 * sequence: router, MMKV, WebView directory, app parameters, logging, main-process-only work, gray
 * config, file downloader, HTTP client, download hosts, OSS, network events and permission
 * logging. The callbacks count started activities and call the overridable hooks, plus
 * foreground/background, whenever that count leaves or reaches zero. Static fields cache device,
 * package and H5 data that the getters rebuild lazily when empty. initSDK is a separate public
 * entry point that this class never calls itself.
 */
package cn.renvalio.commonlib;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.multidex.MultiDex;

import cn.dreamtobe.filedownloader.OkHttp3Connection;
import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.activity.MainActivity;
import cn.renvalio.commonlib.activitytask.ActivityTaskUtil;
import cn.renvalio.commonlib.apm.HHApm;
import cn.renvalio.commonlib.apm.io.HHIOApm;
import cn.renvalio.commonlib.apm.io.IOErrorDetector;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.dns.DnsOkHttp;
import cn.renvalio.commonlib.gray.GrayUtils;
import cn.renvalio.commonlib.html5.Html5Activity;
import cn.renvalio.commonlib.http.ApiBizErrorLogInterceptor;
import cn.renvalio.commonlib.http.ApiRequestLogInterceptor;
import cn.renvalio.commonlib.http.HHInterceptor;
import cn.renvalio.commonlib.http.HostBackup;
import cn.renvalio.commonlib.http.HostBackupInterceptor;
import cn.renvalio.commonlib.http.HostCheckInterceptor;
import cn.renvalio.commonlib.http.HttpConfig;
import cn.renvalio.commonlib.http.HttpRequest;
import cn.renvalio.commonlib.http.NetworkEventUtil;
import cn.renvalio.commonlib.http.NoNetworkInterceptor;
import cn.renvalio.commonlib.http.PrintingEventListener;
import cn.renvalio.commonlib.http.QuicInterceptor;
import cn.renvalio.commonlib.http.SwitchHostInterceptor;
import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;
import cn.renvalio.commonlib.loggerUtils.RenvalioDiskLogAdapter;
import cn.renvalio.commonlib.loggerUtils.RenvalioFormatStrategy;
import cn.renvalio.commonlib.receiver.HomeReceiver;
import cn.renvalio.commonlib.sentry.SentryManager;
import cn.renvalio.commonlib.service.servicemanager.InfoCollectionManager;
import cn.renvalio.commonlib.utils.AppManager;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.commonlib.utils.LocaleUtils;
import cn.renvalio.commonlib.utils.OKUtil;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.commonlib.utils.TimeUtil;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.WebviewManager;
import cn.renvalio.commonlib.utils.X5Util;
import cn.renvalio.commonlib.utils.download.DownloadRequestInterceptor;
import cn.renvalio.commonlib.utils.flog.FLog;
import cn.renvalio.commonlib.utils.flog.FLogManager;
import cn.renvalio.commonlib.utils.mainh5.H5Manager;
import cn.renvalio.downloader.Downloader;
import cn.renvalio.downloader.utils.DownloadHostUtil;
import cn.renvalio.gray.GrayManager;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.model.HttpHeaders;
import cn.renvalio.lib.oss.OSSClient;
import cn.renvalio.loglib.websocket.WsHttpInterceptor;
import cn.renvalio.logs.common.LogConfig;
import cn.renvalio.storage.StorageModule;
import cn.renvalio.umlib.UmSdk;

import com.alibaba.android.arouter.launcher.ARouter;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.database.SqliteDatabaseImpl;
import com.orhanobut.logger.Logger;
import com.zenberix.libarary.HHPermission;
import com.zenberix.libarary.callback.PermissionCallback;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Subclasses override the empty protected hooks, getBuglyId and isAutoInfoCollection. The static
 * app and appContext are set in attachBaseContext, so they can be read before onCreate runs.
 */
public class App extends Application {
    public final static String TAG = "App";
    public static String appUa;
    public static App app;
    public static Application appContext;
    /**
     * Number of activities started but not yet stopped. onActivityStarted raises it,
     * onActivityStopped lowers it, and 0 means no activity is visible.
     */
    private int actCount;
    /**
     * Changed only when MainActivity.IS_APP_RUNNING_FOREGROUND is true at the moment of a
     * transition.
     */
    public static boolean isBackground;
    /**
     * This class only ever clears it. While it is true, a start that brings actCount to 2 is also
     * treated as a return to the foreground.
     */
    public static boolean isGoingBackground;
    // 记录最后一次生命周期的数据
    private WeakHashMap<Activity, Lifecycle.Event> mMapLastLifecycle = new WeakHashMap<>();
    /**
     * Held weakly so that a finished activity can still be garbage-collected. It is replaced on
     * every start and resume, and get() returns null before the first start or after collection.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    public Activity getTopActivity() {
        return topActivity.get();
    }
    /**
     * Wall-clock milliseconds, taken near the start of onCreate.
     */
    public static long appTime;
    /**
     * Starts empty. initAppParams replaces it with getAppCid(), which gives "-1" when the property
     * is absent and "" on an exception.
     */
    public static String appCid = "";  //应用标识符
    public static String appName;
    public static String pkgId; //包ID
    public static String channel; //渠道
    /**
     * appHeight and appWidth are raw pixels from the display metrics. The two Repo fields below
     * are screen sizes converted to dip by Utils.
     */
    public static int appHeight;
    public static int appWidth;
    public static int screenHeightRepo;
    public static int screenWidthRepo;
    public static float appDensity;
    public static int appVersionCode;// 应用当前版本号
    public static String appVersionName;// 应用当前版本名称
    public static String appPackageName;// 包名
    public static String appDeviceId; //设备ID
    public static String h5Version;
    /**
     * Cached path. getH5Path recomputes it lazily when it is empty or matches one of the rejected
     * patterns.
     */
    private static String h5Path;
    public static String webviewType;//webview
    public static boolean isColdLaunch = true;
    /**
     * Lifecycle trail built by addActTag, one "time,name,event" line per callback.
     */
    public static String mActTagsValue = "";

    public static boolean mockNativeApiState;
    public static boolean x5InitState;

    public static void setMockNativeApi(boolean state) {
        mockNativeApiState = state;
    }

    public static Application getAppContext() {
        return App.appContext;
    }

    public static void setAppContext(Application context) {
        App.appContext = context;
    }

    public static String getH5Version() {
        return h5Version;
    }

    /**
     * Recomputes h5Path straight away, so getH5Path reflects the new version.
     */
    public static void setH5Version(String h5Version) {
        App.h5Version = h5Version;
        App.setH5Path();
    }

    /**
     * Caches the first non-empty id. If Utils returns empty, the lookup is retried on every call.
     */
    public static String getAppDeviceId() {
        if (TextUtils.isEmpty(appDeviceId)) {
            appDeviceId = Utils.getDeviceId(appContext);
        }
        return appDeviceId;
    }

    /**
     * Built lazily by getUA. Because getUA may fill appDeviceId, the first call can set both
     * caches.
     */
    public static String getAppUa() {
        if (TextUtils.isEmpty(appUa)) {
            appUa = getUA();
        }
        return appUa;
    }


    // 获取运行的Activity，用户埋点信息
    protected void setUserScene(Activity activity) {

    }

    // app运行的Activity，在Activity onStart 每次都会调用
    protected void appOnActivityStart(Activity activity) {

    }

    // app运行的Activity，在 onStart 以及 onPause 之后的 onResume 时调用
    protected void appOnActivityStartOrResume(Activity activity) {

    }

    // app运行的Activity， 在 onResume 后都会调用
    protected void appOnActivityResumed(Activity activity) {

    }

    /**
     * Runs first in onActivityStopped, before actCount is lowered, so an override sees the count
     * from before a possible background() call.
     */
    protected void appOnActivityStop(Activity activity) {

    }

    /**
     * Called on a return to the foreground, but only when the MainActivity flag is set. Besides
     * its own event it sends an app-start event typed as a background wake-up.
     */
    protected void foreAppEvent() {
        EventUtil.addEvent("back_app", null, null);
        // 后台唤醒
        sendAppStartEvent();
    }

    /**
     * Marks the start as not first, with a start_duration of 0, because the app was only resumed
     * and not launched.
     */
    private void sendAppStartEvent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activation_from", "app");
        params.put("is_first_start", "false");
        params.put("start_duration", 0);
        params.put("start_type", "后台唤醒");
        EventUtil.addEvent("p_public_app_start", null, null, 1, params);
    }


    /**
     * Counterpart of foreAppEvent on the move to background; it also puts the EventUtil instance
     * into its background state.
     */
    protected void backAppEvent() {
        EventUtil.addEvent("fore_app", null, null);
        EventUtil.getInstance().inBackground();
    }


    /**
     * Runs whenever actCount reaches 0, whatever the MainActivity flag says. It flushes the file
     * log and saves IO stats first. Failures in stopping info collection are logged and not
     * rethrown, so the download-host request below still happens.
     */
    protected void background(Activity activity) {
        DLog.i(TAG, "Into the background");
        GrayUtils.background();
        Downloader.background();
        FLogManager.getINSTANCE().flushLog();
        IOErrorDetector.saveStat();
        //后台断网检测
        if (isAutoInfoCollection()) {
            try {
                DLog.i(TAG, "Disabling network detection");
                InfoCollectionManager.getInstance().stopInfoCollection();
            } catch (Exception e) {
                DLog.e(TAG, e.getMessage());
            }
        }
        DownloadHostUtil.INSTANCE.reRequestServiceHost();
    }


    /**
     * Runs when a start takes actCount to 1, or to 2 while isGoingBackground is set. Info
     * collection resumes first, then the downloader and gray modules are told. An exception from
     * the collector is only logged.
     */
    protected void foreground(Activity activity) {
        DLog.i(TAG, "Return to the front desk");
        // 后台唤醒,断网检测
        if (isAutoInfoCollection()) {
            try {
                DLog.i(TAG, "Start Network Detection");
                InfoCollectionManager.getInstance().startInfoCollection();
            } catch (Exception e) {
                DLog.e(TAG, e.getMessage());
            }
        }
        Downloader.foreground();
        GrayUtils.foreground();
    }

    /**
     * Runs before onCreate. MultiDex.install must come before classes from secondary dex files are
     * loaded, and the static context fields must be set before onCreate code reads them. The
     * callbacks are registered here so that no activity start is missed.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //存储模块优先
        StorageModule.init(this);
        MultiDex.install(this);
        appContext = this;
        app = this;
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        Downloader.init(this);
    }

    /**
     * Fills the static display and package fields. On NameNotFoundException the package fields
     * keep their defaults, appName stays unset and the remaining lines still run. appDeviceId and
     * appUa are recomputed unconditionally, overwriting any lazily cached values.
     */
    protected void initAppParams() {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        appHeight = dm.heightPixels;
        appWidth = dm.widthPixels;
        appDensity = dm.density;
        screenHeightRepo = Utils.pixelToDip(Utils.getScreenHeight(appContext));
        screenWidthRepo = Utils.pixelToDip(Utils.getScreenWidth(appContext));

        PackageManager manager;
        PackageInfo info = null;
        try {
            manager = getPackageManager();
            info = manager.getPackageInfo(this.getPackageName(), 0);
            appPackageName = info.packageName;
            appVersionCode = info.versionCode;
            appVersionName = info.versionName;
            ApplicationInfo applicationInfo = info.applicationInfo;
            appName = getString(applicationInfo.labelRes);
            DLog.i("app", "appName :" + appName);
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(TAG, e.getMessage());
        }
        appCid = getAppCid();
        pkgId = Utils.getChannelUUID();
        channel = Utils.getChannelName();
        appDeviceId = Utils.getDeviceId(appContext);
        appUa = getUA();
    }

    /**
     * Subclasses may override this. Any exception from the property lookup becomes an empty string
     * instead of the "-1" default.
     */
    protected String getAppCid() {
        try {
            return Injector.getDefault().getProperty("cid", "-1");
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
            return "";
        }
    }


    /**
     * Shared by every activity in the process. Callbacks arrive on the main thread, and
     * mMapLastLifecycle records the last event per activity so that onActivityResumed can tell a
     * fresh start from a return after a pause.
     */
    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActTag(activity, "onActivityCreated");
            mMapLastLifecycle.put(activity, Lifecycle.Event.ON_CREATE);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            appOnActivityStartOrResume(activity);
            topActivity = new WeakReference<>(activity);
            appOnActivityStart(activity);
            actCount++;
            if (actCount == 1 || (isGoingBackground && actCount == 2)) {
                // 从后台进入前台
                foreground(activity);
                // foreground(...) has already run at this point. The event and the
                // APP_GO_FOREGROUND broadcast additionally need the MainActivity flag.
                if (MainActivity.IS_APP_RUNNING_FOREGROUND) {
                    // 从后台进入前台
                    isBackground = false;
                    foreAppEvent();
                    sendBroadcast(new Intent("APP_GO_FOREGROUND"));
                }

            }
            addActTag(activity, "onActivityStarted");
            // Cleared after the check, so a set flag affects only the next start.
            isGoingBackground = false;
            mMapLastLifecycle.put(activity, Lifecycle.Event.ON_START);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // onActivityStarted already called the start-or-resume hook on a fresh start, whose
            // last recorded event is ON_START. Only after ON_PAUSE is it called again here, so
            // start→resume calls it once and pause→resume calls it once.
            if (mMapLastLifecycle.get(activity) == Lifecycle.Event.ON_PAUSE) {
                appOnActivityStartOrResume(activity);
            }
            topActivity = new WeakReference<>(activity);
            appOnActivityResumed(activity);

            addActTag(activity, "onActivityResumed");

            setUserScene(activity);

            // Closes the mark that startActivity sets when it launches another package's activity.
            ActivityTaskUtil.endOpenOtherApp(App.this);

            mMapLastLifecycle.put(activity, Lifecycle.Event.ON_RESUME);

        }

        @Override
        public void onActivityPaused(Activity activity) {
            addActTag(activity, "onActivityPaused");

            // Recorded so that the next onActivityResumed sees ON_PAUSE and fires the
            // start-or-resume hook.
            mMapLastLifecycle.put(activity, Lifecycle.Event.ON_PAUSE);
        }

        @Override
        public void onActivityStopped(Activity activity) {

            // When the last visible activity stops, the count drops from 1 to 0 and
            // background(...) runs. While another activity is still started the count stays above
            // 0 and nothing else fires.
            appOnActivityStop(activity);
            isGoingBackground = false;
            actCount--;
            // Only exactly 0 triggers the background transition. The APP_GO_BACKGROUND broadcast
            // and event also need the MainActivity flag.
            if (actCount == 0) {
                background(activity);
                if (MainActivity.IS_APP_RUNNING_FOREGROUND) {
                    // 从前台进入后台
                    isBackground = true;
                    backAppEvent();
                    sendBroadcast(new Intent("APP_GO_BACKGROUND"));
                }
            }

            addActTag(activity, "onActivityStopped");

            mMapLastLifecycle.put(activity, Lifecycle.Event.ON_STOP);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        // The entry stays until the activity object is garbage-collected, at which point the
        // WeakHashMap drops it.
        @Override
        public void onActivityDestroyed(Activity activity) {
            addActTag(activity, "onActivityDestroyed");
            mMapLastLifecycle.put(activity, Lifecycle.Event.ON_DESTROY);
        }
    };




    /**
     * Order matters: initAppParams must precede LogConfig and main-process setup, which read
     * channel and pkgId, and FileDownloader must be set up before initHttpClient.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initRouter(this);
        // Set after router init, so it does not cover the time spent in attachBaseContext.
        App.appTime = System.currentTimeMillis();

        DLog.i("AppLaunch", "init commonlib app oncreat：" + getPackageName());
        // Receives whether this is the main process, meaning the process name equals the package
        // name.
        InstallAll.onCreate(this, isInProcess(getPackageName()));
        // 初始化MMKV
        MMKV.initialize(this);
        // WebView设置数据目录后缀，对应每个独立进程的WebView使用完全隔离的目录
        webViewSetPath();
        // 初始化App相关的参数
        initAppParams();
        // Needs channel and pkgId, so it must follow initAppParams.
        LogConfig.init(this, getAppCid(), Envi.getTempEnvi(), channel, App.pkgId);
        // 初始化主进程所需数据
        initializeForMainProcessOnly();
        //初始化灰度信息
        GrayUtils.init();
        // On API 24 and later, the process VM policy is replaced with one built from a fresh
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(vmBuilder.build());
            vmBuilder.detectFileUriExposure();
        }

        //磁盘日志
        RenvalioFormatStrategy strategy = RenvalioFormatStrategy.newBuilder().tag("renvalio").build();
        // The disk log adapter is added only when the format strategy was built.
        if (strategy != null) {
            Logger.addLogAdapter(new RenvalioDiskLogAdapter(strategy));
        }
        // On the device model checked here, FileDownloader gets its own OkHttp builder with custom
        // DNS and a single connection spec from OKUtil. Every other device reuses the HttpRequest
        // builder.
        if ("rk3368-box".equals(Utils.getSystemModel())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().dns(new DnsOkHttp());
            builder.connectionSpecs(Collections.singletonList(OKUtil.getConnectionSpec()));
            FileDownloader.setupOnApplicationOnCreate(this).database(SqliteDatabaseImpl.createMaker()).connectionCreator(new OkHttp3Connection.Creator(builder)).commit();
        } else {
            // Adds the event listener, an optional download-host interceptor and the QUIC settings
            // to the shared builder before FileDownloader is committed with its SQLite database.
            OkHttpClient.Builder builder = HttpRequest.getInstance().getBuilder().eventListenerFactory(PrintingEventListener.newFactory());
            // Needs both the "DownloadHostMainBackUp" gray switch, which defaults to true, and the
            // AutoConfig flag.
            if (GrayManager.INSTANCE.canUse("DownloadHostMainBackUp", true) && AutoConfig.downloadHost) {
                builder.addInterceptor(new DownloadRequestInterceptor(App.this, getCurrentProcessName()));
            }
            QuicInterceptor.configQuic(getApplicationContext(), builder);
            FileDownloader.setupOnApplicationOnCreate(this).database(SqliteDatabaseImpl.createMaker()).connectionCreator(new OkHttp3Connection.Creator(builder)).commit();
        }

        //初始化HttpClient，设置拦截器、公共请求头等
        initHttpClient();
        // Runs after initHttpClient, once the gray switches read there are available.
        initDownloadHostConfig();
        OSSClient.init(this);
        NetworkEventUtil.getInstance().register(this);
        initPermission();
        MMKV.initialize(getAppContext());
    }



    /**
     * 初始化相应的SDK和业务模块
     */
    public void initSDK() {
        DLog.e(TAG, "initSDK");
        if (!"GooglePlay".equals(Utils.getMetaDataValue(this, "UMENG_CHANNEL"))) {
            try {
                Class<?> pluginClass = Class.forName("com.tencent.bugly.beta.Beta");
                Method method = pluginClass.getMethod("installTinker");
                method.invoke(null);
            } catch (Exception e) {

            }
        }
        // Same main-process test as onCreate, so install gets the same flag as
        // InstallAll.onCreate.
        InstallAll.install(this, isInProcess(getPackageName()));
        if (isInProcess(getPackageName())) { // main process
            DLog.i("common", "initialize for main process...");
            String uid = Utils.getUid();
            // Error, not Exception, is caught here. The failure is logged and tagged in Sentry,
            // and startup continues.
            try {
                String umAppKey = Utils.getMetaDataValue(this, "UMENG_APPKEY");
                UmSdk.umlogEnable = DLog.isLog;
                UmSdk.init(this, channel, umAppKey, uid, Utils.getDeviceId(this));
            } catch (Error e) {
                DLog.e(TAG, e.getMessage());
                SentryManager.setExtra("error", "initSDK umeng error");
            }
            GrayManager.INSTANCE.addListener(HHApm.getUpDevGrayListener());
            HHIOApm.initIOAPM();
            // Remote WebView debugging is turned on only outside the online environment.
            // webviewType "x5" or "sys" forces a choice; any other value lets X5Util.useX5()
            // decide.
            if (!Envi.isOnline()) {
                if ("x5".equals(webviewType))
                    X5Util.enableRemoteDebugging();
                else if ("sys".equals(webviewType)) {
                    Utils.enableRemoteDebugging();
                } else {
                    if (X5Util.useX5()) {
                        X5Util.enableRemoteDebugging();
                    } else {
                        Utils.enableRemoteDebugging();
                    }
                }
            }
        }
        // Needs both the AutoConfig switch and the "host_backup" gray switch, which defaults to
        // false. The backup host list is picked by the current environment text.
        if (AutoConfig.host_backup_enable && GrayManager.INSTANCE.canUse("host_backup", false)) {
            HostBackup.getInstance().init(AutoConfig.host_backup.get(Envi.getEnviText()));
        }
        // Rebuilt at the end so the UA reflects privacy consent and environment as they stand
        // after SDK setup.
        appUa = getUA();
    }

    @Override
    public void startActivity(Intent intent) {
        // Only explicit intents whose component is in another package are marked. Implicit intents
        // with a null component pass through unmarked. The mark is ended in onActivityResumed.
        ComponentName componentName = intent.getComponent();
        if (componentName != null && !TextUtils.equals(componentName.getPackageName(), getPackageName())) {
            DLog.d(TAG, "debug>>app.startActivity_" + componentName.getClassName());
            ActivityTaskUtil.openOtherApp(this);
        }

        super.startActivity(intent);
    }

    /**
     * Everything here runs only in the main process. initH5Version unpacks the local H5 first, so
     * setH5Path can find that directory. A failed log upload is only logged.
     */
    private void initializeForMainProcessOnly() {
        if (isInProcess(getPackageName())) {
            // 初始化主进程 性能信息监听
            HHApm.onAppStart();
            // 初始化SID
            setNewSid();
            if (TextUtils.isEmpty(channel)) {
                channel = Utils.getChannelName();
            }
            String umAppKey = Utils.getMetaDataValue(this, "UMENG_APPKEY");
            try {
                // 进行预初始化操作，并非真正的友盟初始化
                UmSdk.preInit(this, umAppKey, channel);
            } catch (Error e) {
                DLog.e(TAG, e.getMessage());
                SentryManager.setExtra("error", "preinit error");
            }
            GrayUtils.init();
            initH5Version();
            setH5Path();
            try {
                FLogManager.getINSTANCE().zipAndUpload();
            } catch (Exception e) {
                DLog.e(TAG, e.getMessage());
            }
            // 注册HOME键监听
            HomeReceiver.Companion.register(appContext);
            // Webview 预加载参数初始化
            WebviewManager.getInstance().initPreLoadWebviewParams();
        }
    }


    /**
     * Each call creates a new random session id, stores it in ExpirableCache and the app ext, then
     * notifies APM and resets the file log manager.
     */
    public static void setNewSid() {
        String sid = UUID.randomUUID().toString();
        ExpirableCache.put("event_sid", sid);
        AppManager.saveAppExt("event_sid", sid);
        HHApm.onAppCreateNewSid();
        FLogManager.getINSTANCE().reset();
    }

    /**
     * Returns null unless a subclass overrides getBuglyId.
     */
    public String buglyId() {
        return getBuglyId();
    }

    protected String getBuglyId() {
        return null;
    }

    /**
     * Subclasses return false to stop foreground/background from starting and stopping info
     * collection.
     */
    protected boolean isAutoInfoCollection() {
        return true;
    }

    /**
     * If the current process name cannot be read (null), this returns false, so main-process-only
     * work is skipped.
     */
    public boolean isInProcess(String processName) {
        return processName.equals(getCurrentProcessName());
    }

    /**
     * API 28 and later have Application.getProcessName(); older versions fall back to reflection.
     */
    public String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        } else {
            return getProcessNameByReflect();
        }
    }

    /**
     * Calls the hidden static ActivityThread.currentProcessName(). Any Throwable, or a non-String
     * result, yields null.
     */
    private String getProcessNameByReflect() {
        String processName = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName");
            currentProcessName.setAccessible(true);
            Object returnObj = currentProcessName.invoke(null);
            if (returnObj instanceof String) {
                processName = (String) returnObj;
            }
        } catch (Throwable e) {
        }
        return processName;
    }

    protected void initH5Version() {
        H5Manager.getInstance().unzipLocalH5Version();
        cn.renvalio.commonlib.utils.PackageManager.getInstance().addH5PackageIdPathsInToCache();
    }


    /**
     * A missing directory is replaced by H5_FOLDER + the H5Manager version + separator. For
     * version "2.3" that is H5_FOLDER + "2.3/". An empty main path is left empty.
     */
    public static void setH5Path() {
        h5Path = cn.renvalio.commonlib.utils.PackageManager.getInstance().getMainH5Path();
        if (!TextUtils.isEmpty(h5Path)) {
            File versionFile = new File(h5Path);
            if (!versionFile.exists()) {
                DLog.d(TAG, h5Path + ",is no");
                h5Path = Constants.FilePath.H5_FOLDER + H5Manager.getInstance().getH5Version() + File.separator;
                DLog.d(TAG, h5Path + ",is new path");
            }
        }
    }

    /**
     * Recomputes when the cached path is empty or contains "h5/0" or "<packageId>/0". With
     * packageId "abc", a path containing "abc/0" triggers it; with an empty packageId the last
     * test becomes contains("/0").
     */
    public static String getH5Path() {
        final String packageId = Injector.getDefault().getProperty("packageId", "");
        if (TextUtils.isEmpty(h5Path) || h5Path.contains("h5/0") || h5Path.contains(packageId + "/0")) {
            setH5Path();
        }
        return h5Path;
    }

    /**
     * 记录Activity的生命周期标签
     */
    private synchronized void addActTag(Activity activity, String eventTag) {
        FLog.i("addActTag", Utils.getClassName(activity) + "." + eventTag);
        if (activity == null) {
            return;
        }
        mActTagsValue += TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        mActTagsValue += ",";
        String currClassName;
        if (activity instanceof Html5Activity) {
            currClassName = ((Html5Activity) activity).getTag();
        } else {
            currClassName = activity.getComponentName().getShortClassName();
        }
        mActTagsValue += currClassName;
        mActTagsValue += ",";
        mActTagsValue += eventTag;
        mActTagsValue += "\n";
    }

    /**
     * Called first in onCreate, before any other module starts.
     */
    void initRouter(Application application) {
        ARouter.init(application);
    }

    /**
     * Builds, for example, "Mobile <base UA> renvalio-app-env/<env> systemName/Android
     * machine/<model> deviceId/<id>". "Mobile " is left out on pads, and deviceId appears only
     * after privacy agreement. Chinese characters are replaced last, after all parts are joined.
     */
    private static String getUA() {
        String ua = "";
        if (!Utils.isPad(App.getAppContext())) {
            ua += "Mobile ";
        }
        // The base UA from Injector sits between the optional "Mobile " prefix and the environment
        // part.
        ua += Injector.getDefault().getUA();
        ua += " renvalio-app-env/" + Envi.getEnviText();
        ua += " systemName/Android machine/" + Utils.getSystemModel();
        if (PrivacyPolicyUtil.isAgree()) {
            ua += " deviceId/" + getAppDeviceId();
        }
        ua = Utils.replaceChinese(ua, null);
        return ua;
    }

    /**
     * OkHttp runs application interceptors in the order they are added: HHInterceptor, optional
     * download host, HttpConfig's list, optional no-network, local host switch, then the
     * gray-gated host switch, check, backup and logging interceptors. The host interceptors are
     * also added as separate instances to the WebSocket chain.
     */
    public void initHttpClient() {
        OkHttpClient.Builder builder = HttpClient.getInstance().getOkHttpClientBuilder();
        builder.dns(new DnsOkHttp());
        if ("rk3368-box".equals(Utils.getSystemModel())) {
            builder.connectionSpecs(Collections.singletonList(OKUtil.getConnectionSpec()));
        }
        builder.addInterceptor(new HHInterceptor());
        // Uses the same two conditions as the FileDownloader builder in onCreate.
        if (GrayManager.INSTANCE.canUse("DownloadHostMainBackUp", true) && AutoConfig.downloadHost) {
            builder.addInterceptor(new DownloadRequestInterceptor(this, getCurrentProcessName()));
        }
        for (Interceptor interceptor : HttpConfig.getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        // Gray default false, so this interceptor is off unless the "noNetworkInterceptor" switch
        // turns it on.
        if (GrayManager.INSTANCE.canUse("noNetworkInterceptor", false)) {
            builder.addInterceptor(new NoNetworkInterceptor());
        }
        // 本地切换Host的拦截器
        builder.addInterceptor(new SwitchHostLocalInterceptor());
        if (GrayManager.INSTANCE.canUse("switch_host", false)) {
            builder.addInterceptor(new SwitchHostInterceptor());
            WsHttpInterceptor.addInterceptors(new SwitchHostInterceptor());
        }
        if (GrayManager.INSTANCE.canUse("host_check", false)) {
            builder.addInterceptor(new HostCheckInterceptor());
            WsHttpInterceptor.addInterceptors(new HostCheckInterceptor());
        }
        if (GrayManager.INSTANCE.canUse("host_backup", false)) {
            builder.addInterceptor(new HostBackupInterceptor());
            WsHttpInterceptor.addInterceptors(new HostBackupInterceptor());
        }
        // These two logging interceptors default to on, unlike the host interceptors above, which
        // default to off.
        if (GrayManager.INSTANCE.canUse("APIRequest", true)) {
            builder.addInterceptor(new ApiRequestLogInterceptor());
        }
        if (GrayManager.INSTANCE.canUse("APIBizError", true)) {
            builder.addInterceptor(new ApiBizErrorLogInterceptor());
        }
        builder.eventListenerFactory(PrintingEventListener.newFactory());
        QuicInterceptor.configQuic(getApplicationContext(), builder);
        // The built client replaces the one in HttpClient, and a common "httpClient" header is
        // added to every request.
        HttpClient
                .getInstance().init(this).addCommonHeaders(new HttpHeaders("httpClient", "hh-android-http")).setOkHttpClient(builder.build());
    }


    /**
     * Priority order: a non-empty per-environment backup URL first, then the multi-host config,
     * then the Envi default. For environment text E with country "CN", the config URL is
     * downloadHostMultiCnUrl + E + "/sparkedu_cn.json", with "downloadhost_CN.json" as the local
     * file name.
     */
    private void initDownloadHostConfig() {
        if (!TextUtils.isEmpty(AutoConfig.download_host_backup.get(Envi.getEnviText()))) {
            DownloadHostUtil.INSTANCE.setConfigApi(AutoConfig.download_host_backup.get(Envi.getEnviText()));
            DownloadHostUtil.INSTANCE.init("downloadhost.json");
        } else if (AutoConfig.downloadHostMulti) {
            if ("CN".equals(LocaleUtils.getSystemLocale().getCountry())) {
                String configApiPath = AutoConfig.downloadHostMultiCnUrl + Envi.getEnviText() + "/sparkedu_cn.json";
                DownloadHostUtil.INSTANCE.setConfigApi(configApiPath);
                DownloadHostUtil.INSTANCE.init("downloadhost_CN.json");
            } else {
                String configApiPath = AutoConfig.downloadHostMultiDefUrl + Envi.getEnviText() + "/sparkedu.json";
                DownloadHostUtil.INSTANCE.setConfigApi(configApiPath);
                DownloadHostUtil.INSTANCE.init("downloadhost.json");
            }
        } else {
            DownloadHostUtil.INSTANCE.setConfigApi(Envi.getDownloadHostApi());
            DownloadHostUtil.INSTANCE.init();
        }
        Downloader.setLog(DLog.isLog);
    }

    /**
     * Only secondary processes on API 28 and later get a suffix, the process name, so each keeps
     * its own WebView data directory. The platform throws if WebView was already used in the
     * process; that case is logged and reported as an error event.
     */
    public void webViewSetPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!isInProcess(getPackageName())) {
                /**
                 * 如果不是主进程，就把WebView的数据目录后缀设置为当前进程名。
                 */
                try {
                    WebView.setDataDirectorySuffix(getCurrentProcessName());
                    Map<String, Object> map = new HashMap<>();
                    map.put("CurrentProcessName", getCurrentProcessName());
                    EventUtil.addEventIts("info", TAG, "setDataDirectorySuffix", map);
                } catch (Exception e) {
                    DLog.e(TAG, e.getMessage());
                    Map<String, Object> map = new HashMap<>();
                    map.put("Exception", e.getMessage());
                    EventUtil.addEventIts("error", TAG, "setDataDirectorySuffix", map);
                }
            }
        }
    }

    /**
     * Each stage of a permission request becomes an "info" event carrying that stage's arguments.
     */
    private void initPermission() {
        HHPermission.initCallback(new PermissionCallback() {
            @Override
            public void requestStart(List<String> permissions) {
                Map<String, Object> map = new HashMap<>();
                map.put("permissions", permissions);
                EventUtil.addEventIts("info", TAG, "permission start", map);
            }

            @Override
            public void checkPermission(boolean granted, String permission) {
                Map<String, Object> map = new HashMap<>();
                map.put("granted", granted);
                map.put("permission", permission);
                EventUtil.addEventIts("info", TAG, "permission check", map);
            }

            @Override
            public void goSetting(List<String> permissions) {
                Map<String, Object> map = new HashMap<>();
                map.put("permissions", permissions);
                EventUtil.addEventIts("info", TAG, "permission goSetting", map);
            }

            @Override
            public void requestEnd(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                Map<String, Object> map = new HashMap<>();
                map.put("allGranted", allGranted);
                map.put("grantedList", grantedList);
                map.put("deniedList", deniedList);
                EventUtil.addEventIts("info", TAG, "permission End", map);
            }
        });
    }
}
