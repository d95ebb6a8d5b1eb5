/*
 * Decides where the app goes at launch. It records how long after App.appTime this launcher
 * started and reads the scheme_url and is_update_h5 extras. It then copies every incoming extra
 * into an implicit intent aimed at either a privacy page or the main page, both resolved by
 * actions prefixed with App.appPackageName, and finishes itself. The companion fields live for the
 * whole process, so only the first launcher for a given App.appTime records a nonzero appLaunchDt.
 */
package cn.renvalio.commonlib.activity

import android.content.Intent
import android.os.Bundle

import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.common.BaseActivity
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventPairUtil
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil

class LauncherActivityV2 : BaseActivity() {
    val TAG = "LauncherActivityV2"
    var schemeUrl: String? = null

    companion object {
        /**
         * Shared by all launcher instances in the process; appStartTime is overwritten on every
         * onCreate.
         */
        var appStartTime: Long = 0
        var appLaunchDt: Long = 0
        var appLastTime: Long = 0
    }

    var mCheckAdFinish = false
    var mCheckH5Fisish = false
    var mChackAppUpdateFinish: Boolean = false
    var isUpdateH5 = true

    override fun onCreate(savedInstanceState: Bundle?) {
        Envi.sProcessGuarder = Any()
        DLog.i("AppLaunch", "进入appLauncher" + System.currentTimeMillis())

        // Captured before super.onCreate, so the base class setup does not count toward the
        // measured gap.
        appStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        // When a task already exists and this launcher was only brought to the front, it finishes
        // at once so the routing flow does not start again on top of the existing screens.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null && intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                finish()
                return
            }
        }
        val timeGap = appStartTime - App.appTime
        // Example: App.appTime = 1000 and appStartTime = 1350 on first entry gives appLaunchDt =
        // 350 and appLastTime = 1000. A later launcher in the same process with App.appTime still
        // 1000 sets appLaunchDt to 0.
        if (appLastTime != App.appTime) {
            DLog.i("intoapp", "app -> launcher time difference：$timeGap")
            appLastTime = App.appTime
            appLaunchDt = timeGap
        } else {
            appLaunchDt = 0
        }
        // Must run before intoApp, which reads schemeUrl when it builds the forwarding intent.
        acceptIntent()
        EventPairUtil.autoMakePair()
        intoApp()
        inAppEvent()
    }

    fun inAppEvent() {
        EventUtil.addEvent("in_app", null, null)
    }

    fun acceptIntent() {
        schemeUrl = intent.getStringExtra("scheme_url")
        isUpdateH5 = intent.getBooleanExtra("is_update_h5", true)
    }

    fun intoApp() {
        val intent = Intent()
        val bundle = getIntent()?.getExtras()
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // The privacy page is shown only when the user has neither agreed nor recorded a refusal.
        if (!PrivacyPolicyUtil.isAgree() && !PrivacyPolicyUtil.getUnAgreeState()) {
            DLog.i(TAG, "没有同意隐私政策，去政策页")
            intent.action = App.appPackageName + ".privacy"
            intent.setPackage(App.appPackageName)
            intent.putExtra("scheme_url", schemeUrl)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                DLog.e(TAG, "没有隐私政策，自动跳转主页,设置隐私状态为同意")
                PrivacyPolicyUtil.agree()
                intoApp()
            }
        } else {
            intent.action = App.appPackageName + ".MainActivity"
            intent.setPackage(App.appPackageName)
            DLog.i(TAG, "已同意隐私政策，去主页页")
            intent.putExtra("scheme_url", schemeUrl)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                DLog.e(TAG, "没有主页，请在上层manifest文件中主页activity设置<action android:name=\"包名.MainActivity\"></action>程序关闭")
            }
        }
        finish()
    }
}
