package cn.renvalio.commonlib.utils.kotlin

/** The current time in ms. */
fun getNowTime(): Long = System.currentTimeMillis()
