/*
 * Returns the first "Chrome/" token from the app user agent, trailing whitespace included, or an
 * empty string when there is none.
 */
package cn.renvalio.commonlib.sentry

import cn.renvalio.commonlib.App

object Util{
    @JvmStatic
    fun findChromeInUa(): String {
        val match = "Chrome/\\S+\\s".toRegex().find(App.getAppUa())
        return match?.value ?: ""
    }
}
