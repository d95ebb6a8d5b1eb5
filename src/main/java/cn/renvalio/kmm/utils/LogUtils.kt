package cn.renvalio.kmm.utils

import android.util.Log

private const val TAG = "kmm"

/** Logs a message, or a throwable with its stack trace. */
fun log(msg: Any?) {
    if (msg is Throwable) msg.log() else Log.i(TAG, msg.toString())
}

fun Throwable.log() {
    Log.e(TAG, message, this)
}
