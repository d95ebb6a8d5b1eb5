/*
 * Startup hook that runs FlutterBoost setup, without a callback, only when
 * AutoConfig.autoInitBoost is set.
 */
package cn.renvalio.flutter

import android.content.Context

import cn.renvalio.AutoConfig
import cn.renvalio.init.InitHelper

class InitSdk : InitHelper {
    override fun onCreate(context: Context) {
        if (AutoConfig.autoInitBoost) {
            FlutterManager.initFlutterBoost()
        }
    }
}
