package cn.renvalio.commonlib.sentry

import cn.renvalio.init.InitHelper

/**
 * Sentry's start-up hook in the main process. The app itself starts Sentry once privacy is agreed;
 * this hook drops the tags the native screens set when the main screen ends.
 */
class SentryInit : InitHelper {
    override fun onlyInMain(): Boolean = true

    override fun mainExit() {
        SentryManager.clearEnvNativeTag()
    }
}
