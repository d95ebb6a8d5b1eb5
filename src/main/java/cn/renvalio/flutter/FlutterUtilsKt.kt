/*
 * Defines the argument key that carries the target Activity class, and an extension that takes
 * that key out of the route options. The extension falls back to MyFlutterBoostActivity when the
 * key is absent. JvmName keeps the Java class name FlutterUtilsKt.
 */
@file:JvmName("FlutterUtilsKt")

package cn.renvalio.flutter

import android.app.Activity

import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.flutter.activity.MyFlutterBoostActivity

import com.idlefish.flutterboost.FlutterBoostRouteOptions

const val targetClassKey = "targetClass"

/**
 * 读取并从参数中移除targetClassKey，未设置时返回MyFlutterBoostActivity
 */
fun FlutterBoostRouteOptions.getTargetClass(): Class<out Activity> {
    // The entry is removed even when its value is not a Class, which then gives the default; an
    // exception is logged and also gives the default.
    return try {
        val target = arguments()?.remove(targetClassKey)
        target as? Class<out Activity> ?: MyFlutterBoostActivity::class.java
    } catch (ex: Exception) {
        DLog.e("FlutterUtils", ex.toString())
        MyFlutterBoostActivity::class.java
    }
}
