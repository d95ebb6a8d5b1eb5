package cn.renvalio.commonlib.utils.kotlin

import androidx.annotation.StringRes
import cn.renvalio.storage.StorageModule

/** A string resource of the app, in the app's current language. */
fun getString(@StringRes id: Int): String = StorageModule.getContext().getString(id)

/** This string resource id's text. */
@JvmName("stringOf")
fun @receiver:StringRes Int.getString(): String = getString(this)
