/*
 * Flushes the buffered file log through FLogManager when a system-dialog close broadcast gives the
 * home or recent-apps key as its reason; register() attaches a new instance that is not exported
 * to other apps.
 */
package cn.renvalio.commonlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.flog.FLogManager

/**
 * Home and recent-apps key: the app may be killed from there, so the buffered file log is
 * written out.
 */
class HomeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS != intent.action) return
        // Any other reason, or no extra at all, is ignored.
        val reason = intent.getStringExtra("reason")
        if (reason == "homekey" || reason == "recentapps") {
            DLog.i(TAG, "home key: $reason")
            FLogManager.getINSTANCE().flushLog()
        }
    }

    companion object {
        private const val TAG = "HomeReceiver"

        /**
         * Each call registers another receiver, so two calls flush twice per key press.
         */
        fun register(context: Context) {
            ContextCompat.registerReceiver(context, HomeReceiver(),
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }
}
