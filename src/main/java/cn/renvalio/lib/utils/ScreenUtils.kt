package cn.renvalio.lib.utils

import android.app.Activity
import android.content.Context

/** Plain-function forms of Ext.kt's extensions, for the Kotlin callers that call them so. */
fun getStatusBarHeight(context: Context): Int = context.statusBarHeight

fun fullScreen(activity: Activity) = activity.fullScreen()
