package com.zenmerel.chinese.utils.manager

import cn.renvalio.commonlib.utils.DLog

/** Attribution (an ad service, not had here): uninstall tracking would report the new push token; here it is logged. */
object AppsFlyerManager {
    @JvmStatic
    fun uninstallEvent(token: String) {
        DLog.i("AppsFlyerManager", "uninstall tracking token updated")
    }
}
