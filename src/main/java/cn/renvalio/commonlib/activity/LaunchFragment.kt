/*
 * Shows a launch screen while an H5 update check runs, then hands the outcome back to the hosting
 * activity. onCreate records session and launch-delay statistics and reads the intent extras, and
 * onViewCreated binds the progress views or a center view supplied by a subclass. The H5Manager
 * listener callbacks update the bar and text on the UI thread and end in goTo, which stores the
 * outcome in h5Type and, unless stateH5Update is set, calls the goMainActivity hook. finish, which
 * the privacy result callback calls, reports h5Type to a LaunchFinish activity, caches mStatModel
 * and removes this fragment.
 */
package cn.renvalio.commonlib.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cn.renvalio.base.model.ErrorModel
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.common.BaseFragment
import cn.renvalio.commonlib.model.PerAppModel
import cn.renvalio.commonlib.sentry.SentryManager
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventPairUtil
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.SpUtils
import cn.renvalio.commonlib.utils.StatUtil
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.WebviewManager
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.commonlib.utils.kotlin.getNowTime
import cn.renvalio.commonlib.utils.mainh5.H5Manager
import cn.renvalio.kmm.utils.log
import java.util.UUID

open class LaunchFragment : BaseFragment(), H5Manager.H5UpdateListener {
    private val TAG: String = "LauncherActivity"
    var launcherBottomLayout: View? = null
    var centerViewLayout: RelativeLayout? = null
    var downLoadBar: ProgressBar? = null
    var downLoadTv: TextView? = null
    var view: ImageView? = null
    var launchIcon: ImageView? = null
    /**
     * Milliseconds h5DownLoadSuccess waits before goTo when no update was applied, so the "latest
     * version" text stays on screen first.
     */
    var appDelayTime: Int = 200

    /**
     * Filled by the success and fail callbacks; the privacy result adds its duration, and finish
     * sets its type and caches it.
     */
    var mStatModel: PerAppModel? = null
    var schemeUrl: String? = null

    protected var isUpdateH5: Boolean = false
    /**
     * Registered in a field initializer so registration happens before the fragment is created.
     * Any result, including a cancelled one, records the privacy duration and finishes.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (mStatModel != null) {
                // privacyTime was set by launchPrivacy; a launch at 1000 and a return at 4500 give
                // a privacy time of 3500.
                mStatModel!!.setPrivacyTime(getNowTime() - privacyTime)
            }
            finish()
        }
    /**
     * Last type passed to goTo: "1" when an update was applied, otherwise the no-update or failure
     * path ("2" from h5DownLoadError and goMain).
     */
    var h5Type: String? = null

    /**
     * h5是否有更新
     */
    var stateH5Update: Boolean = false

    companion object {
        /** App.appTime of the launch already measured; a later launch fragment in the same process reports 0. */
        private var appLastTime: Long = 0
    }

    /**
     * True when detached or when the host is finishing; the download callbacks check it and return
     * early.
     */
    val isFinishing: Boolean
        get() = activity == null || activity?.isFinishing == true

    /**
     * Takes the start time before launching, so the result callback can subtract it.
     */
    fun launchPrivacy(intent: Intent) {
        privacyTime = getNowTime()
        activityResultLauncher.launch(intent)
    }

    /**
     * Random per fragment instance and sent with the enter_main_page event.
     */
    var ENTER_MAIN_PAGE_FLAG: String = UUID.randomUUID().toString()
    var privacyTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // A new session id is set only when this is not the cold launch; clearing the flag makes
        // every later launch fragment in the process take that branch.
        if (!App.isColdLaunch) {
            App.setNewSid()
        }
        App.isColdLaunch = false
        Envi.sProcessGuarder = Any()
        LauncherActivity.appStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        schemeUrl = if (activity != null) activity!!.intent?.getStringExtra("scheme_url") else null
        // The extra defaults to true when the activity's intent lacks it, but the result is false
        // when no activity is attached.
        isUpdateH5 = activity?.intent?.getBooleanExtra("is_update_h5", true) == true
        // With App.appTime at 10,000 and the clock at 10,350, launchDt is 350.
        val launchDt = System.currentTimeMillis() - App.appTime
        // The delay is reported once per process: appLastTime keeps the App.appTime already
        // measured.
        if (appLastTime != App.appTime) {
            DLog.i("intoapp", "app -> launcher time difference：$launchDt")
            appLastTime = App.appTime
            LauncherActivity.appLaunchDt = launchDt
            StatUtil.addEvent("launcher_dt", launchDt)
        } else {
            // A repeated launch in the same process reports 0 and adds no launcher_dt event.
            LauncherActivity.appLaunchDt = 0
        }
        EventPairUtil.autoMakePair()
        inAppEvent()
        // The intent property is null when detached, so the flag then falls back to false.
        stateH5Update = intent?.getBooleanExtra(
            "state_h5_update",
            false
        ) ?: false
        mExtras = intent?.extras
        // A failure to set the Sentry tags is only logged and does not stop creation.
        try {
            SentryManager.setSentryTagOnNative("app.version", App.appVersionName)
            SentryManager.setSentryTagOnNative("app.versionCode", App.appVersionCode.toString())
        } catch (e: java.lang.Exception) {
            DLog.e(TAG, e.message)
        }
        // The mock flag is read from preferences only when DLog.isLog is set; the stored value
        // defaults to false.
        checkNativeApiMock()
    }

    var mExtras: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A null parent means the layout root's own layout_* attributes are not applied; the
        // fragment manager attaches the view.
        return inflater.inflate(getLayout(), null)
    }

    val intent: Intent?
        get() = if (activity != null) {
            activity!!.intent
        } else null

    private fun checkNativeApiMock() {
        if (DLog.isLog) {
            val sp = SpUtils.pre("wdd_generic")
            val result = sp.get("native_api_mock_state", false) as Boolean
            App.setMockNativeApi(result)
        }
    }

    //获取页面布局
    open fun getLayout(): Int {
        // Subclasses may return another layout; initView looks ids up with findViewById, which
        // yields null for a missing id, and every use of those views is null-checked.
        return R.layout.activity_launcher
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    open fun checkH5UpdateByGrayId(isUpdateForce: Boolean) {
        // Each of the four check methods makes this same call, passing the force flag and this
        // fragment as the listener.
        H5Manager.getInstance()
            .checkH5Update(4, isUpdateForce, this)
    }

    open fun checkH5UpdateByPkm(isUpdateForce: Boolean) {
        H5Manager.getInstance()
            .checkH5Update(4, isUpdateForce, this)
    }

    override fun updateState(message: String?) {}

    private fun setH5State(message: String?) {
        Utils.runOnUiThread {
            if (downLoadTv != null && message != null) {
                downLoadTv?.visibility = View.VISIBLE
                if (downLoadTv != null) {
                    downLoadTv!!.text = (message)
                }
            }
        }
    }

    fun checkH5UpdateByBffGray(isUpdateForce: Boolean) {
        H5Manager.getInstance()
            .checkH5Update(4, isUpdateForce, this)
    }

    override fun start() {
        h5downLoadStart()
    }

    override fun success(type: String?, statModel: PerAppModel?) {
        mStatModel = statModel
        // A null type is treated as "1", the update-applied path.
        h5DownLoadSuccess(type ?: "1")
    }

    override fun progress(showTip: String?, percent: Int) {
        // A null tip becomes empty, so the text reads ": 40%" at 40 percent.
        setH5DownLoadProgress(showTip ?: "", percent)
    }

    override fun fail(errorModel: ErrorModel?, statModel: PerAppModel?) {
        // errorModel is ignored; the failure path always goes to goTo("2").
        mStatModel = statModel
        h5DownLoadError()
    }

    open fun checkH5UpdateByBffGrayByPkgs(isUpdateForce: Boolean) {
        H5Manager.getInstance()
            .checkH5Update(4, isUpdateForce, this)
    }

    /**
     * 首次下载开始
     */
    open fun h5downLoadStart() {
        if (isFinishing) {
            return
        }
        Utils.runOnUiThread {
            if (downLoadBar != null) {
                // The bar stays hidden until the first progress callback makes it visible.
                downLoadBar!!.visibility = View.INVISIBLE
            }
            if (downLoadTv != null) {
                downLoadTv!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 下载进度
     */
    fun setH5DownLoadProgress(showTip: String, percent: Int) {
        // Logged before the isFinishing check, so progress after detaching is still logged.
        log("loadWebviewFinish $showTip $percent")
        if (isFinishing) {
            return
        }
        Utils.runOnUiThread {
            if (downLoadBar != null) {
                downLoadBar!!.visibility = View.VISIBLE
            }
            if (downLoadBar != null) {
                downLoadBar!!.progress = percent
            }
            if (downLoadTv != null) {
                // A tip of "x" at 40 percent shows "x: 40%".
                downLoadTv!!.setText("$showTip: $percent%")
            }
        }
    }

    /**
     * h5更新成功
     *
     * @param type "1" 表示有更新
     */
    open fun h5DownLoadSuccess(type: String) {
        if (isFinishing) {
            return
        }
        Utils.runOnUiThread {
            if (downLoadBar != null) {
                downLoadBar!!.visibility = View.INVISIBLE
            }
            // On "1" the cached webviews are destroyed and goTo runs at once; any other type shows
            // the latest-version text and goTo runs after appDelayTime, 200 ms by default.
            if (type == "1") {
                if (downLoadTv != null) {
                    downLoadTv!!.text = (getString(R.string.update_over))
                }
                if (downLoadTv != null) {
                    downLoadTv!!.visibility = View.VISIBLE
                }
                WebviewManager.getInstance().destroyWebviewCache()
                goTo(type)
            } else {
                if (downLoadTv != null) {
                    downLoadTv!!.visibility = View.VISIBLE
                }
                if (downLoadTv != null) {
                    downLoadTv!!.text = (getString(R.string.version_is_lastest))
                }
                TaskUtils.runOnUiThread(
                    appDelayTime.toLong()
                ) { goTo(type) }
            }
        }
    }

    /**
     * h5更新失败
     */
    open fun h5DownLoadError() {
        // No text change and no isFinishing check here; goMainActivity performs that check.
        Utils.runOnUiThread { goTo("2") }
    }

    //初始化组件
    open fun initView(rootView: View) {
        launcherBottomLayout = rootView.findViewById<View>(R.id.launcher_layout)
        centerViewLayout = rootView.findViewById(R.id.canter_view_layout)
        downLoadBar = rootView.findViewById(R.id.launcer_bar)
        downLoadTv = rootView.findViewById(R.id.launcer_downTv)
        view = rootView.findViewById(R.id.launcher_iv)
        launchIcon = rootView.findViewById(R.id.launch_icon)
        // A subclass center view hides the image and launch icon; without one, the launch icon is
        // shown and the download text gets its default color.
        val centerView = getCenterView()
        if (centerView != null) {
            if (view != null) {
                view!!.visibility = View.GONE
            }
            if (launchIcon != null) {
                launchIcon!!.visibility = View.GONE
            }
            if (centerViewLayout != null) {
                centerViewLayout!!.addView(centerView)
            }
        } else {
            if (launchIcon != null) {
                launchIcon!!.visibility = View.VISIBLE
            }
            if (downLoadTv != null) {
                downLoadTv!!.setTextColor(resources.getColor(R.color.download_tv_color))
            }
        }
    }

    open fun canFinish(): Boolean {
        return true
    }

    open fun getCenterView(): View? {
        // Returning null keeps the default icon layout in initView.
        return null
    }

    /**
     * Like the no-update path, but with a fixed 200 ms delay and type "2". The string comes from
     * the application context, which does not require this fragment to be attached.
     */
    open fun goMain() {
        if (downLoadBar != null) downLoadBar!!.visibility = View.GONE
        if (downLoadTv != null) downLoadTv!!.visibility = View.VISIBLE
        if (downLoadTv != null) downLoadTv!!.text =
            (App.getAppContext().getString(R.string.version_is_lastest))
        TaskUtils.runOnUiThread(
            200
        ) { goTo("2") }
    }

    /**
     * h5更新成功或者失败进入首页
     */
    open fun goTo(type: String) {
        // h5Type is stored even when stateH5Update blocks navigation, so finish can still report
        // it.
        h5Type = type
        if (!stateH5Update) {
            goMainActivity(type)
        }
    }

    /**
     * The base version only checks isFinishing; subclasses add the navigation.
     */
    open fun goMainActivity(type: String) {
        if (isFinishing) {
            return
        }
    }

    /**
     * Hook called from onCreate; the default records an "in_app" event.
     */
    open fun inAppEvent() {
        EventUtil.addEvent("in_app", null, null)
    }

    fun finish() {
        val map: MutableMap<String?, Any?> = java.util.HashMap()

        map["activity"] = activity != null
        // Snapshot of the host state, sent with the event before anything is removed.
        map["activity.isFinishing"] = activity != null && activity!!.isFinishing
        map["activity is LaunchFinish"] = activity is LaunchFinish
        map["enter_main_page_flag"] = ENTER_MAIN_PAGE_FLAG
        EventUtil.addEventIts("info", "enter_main_page", "finish", map)

        if (activity != null) {
            // Only a LaunchFinish host is told the outcome. The model's type becomes 1 for "1",
            // otherwise 0, and it is cached under "per_app_launch" even when null.
            if (activity is LaunchFinish) {
                if (mStatModel != null) {
                    mStatModel!!.setType(if (h5Type == "1") 1 else 0)
                }
                ExpirableCache.put(
                    "per_app_launch",
                    mStatModel
                )
                (activity as LaunchFinish).launchFinish(h5Type == "1")
            }
            // Removed with a fade-out. commitAllowingStateLoss lets the removal run after the
            // state is saved, and any exception is swallowed so finish never throws here.
            try {
                activity!!.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(0, R.anim.alpha_out)
                    .remove(this)
                    .commitAllowingStateLoss()
            } catch (ignored: Exception) {
            }
        }
    }
}
