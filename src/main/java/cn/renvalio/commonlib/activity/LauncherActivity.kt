package cn.renvalio.commonlib.activity

import android.os.Bundle

import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.common.BaseActivity
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventPairUtil
import cn.renvalio.commonlib.utils.EventUtil

/**
 * Base of the app's entry activity: marks the process as started, stamps the launch times and logs
 * the in-app event. Where to go next is the subclass's choice.
 */
open class LauncherActivity : BaseActivity() {

    companion object {
        /**
         * One pair of launch times for both launchers: LauncherActivityV2 keeps them, so a main screen
         * reads the times of whichever launcher ran.
         */
        var appStartTime: Long by LauncherActivityV2.Companion::appStartTime
        var appLaunchDt: Long by LauncherActivityV2.Companion::appLaunchDt

        /** App.appTime of the launch already measured; a later launcher in the same process reports 0. */
        private var appLastTime: Long = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without it BaseActivity treats this start as a restart after a crash and relaunches.
        Envi.sProcessGuarder = Any()
        appStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        if (appLastTime != App.appTime) {
            appLastTime = App.appTime
            appLaunchDt = appStartTime - App.appTime
            DLog.i("intoapp", "app -> launcher time difference：$appLaunchDt")
        } else {
            appLaunchDt = 0
        }
        EventPairUtil.autoMakePair()
        inAppEvent()
    }

    open fun inAppEvent() {
        EventUtil.addEvent("in_app", null, null)
    }
}
