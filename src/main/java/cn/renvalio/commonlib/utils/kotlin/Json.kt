package cn.renvalio.commonlib.utils.kotlin

import cn.renvalio.commonlib.utils.GsonUtil

/** This value as JSON ("null" for null). */
fun Any?.toJson(): String = GsonUtil.toJson(this)
