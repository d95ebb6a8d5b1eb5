package cn.renvalio.commonlib.utils.kotlin

import android.app.Application
import cn.renvalio.storage.StorageModule

/** The Application (from StorageModule, so it works before Application.onCreate). */
val app: Application
    get() = StorageModule.getContext().applicationContext as Application
