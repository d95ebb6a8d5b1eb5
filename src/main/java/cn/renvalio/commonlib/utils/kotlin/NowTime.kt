package cn.renvalio.commonlib.utils.kotlin

/** The current time in ms. */
val nowTime: Long
    get() = System.currentTimeMillis()
