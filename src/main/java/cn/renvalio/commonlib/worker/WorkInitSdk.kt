package cn.renvalio.commonlib.worker

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import cn.renvalio.init.InitHelper

/**
 * Start-up hook of the scheduled work: sets up WorkManager with its default configuration unless
 * it is set up already.
 */
class WorkInitSdk : InitHelper {
    override fun onCreate(context: Context) {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, Configuration.Builder().build())
        }
    }
}
