package com.zenmerel.chinese.utils.manager

import cn.renvalio.commonlib.utils.DLog

/** Attribution (an ad service, not had here): keeps the push token that uninstall tracking would report. */
object AppsFlyerManager {
    @Volatile
    var uninstallToken: String? = null
        private set

    @JvmStatic
    fun uninstallEvent(token: String) {
        uninstallToken = token
        DLog.i("AppsFlyerManager", "uninstall token updated")
    }
}
