/*
 * Runs as a WorkManager job. It reads a key from its input data, looks up a cached JSON payload
 * under that key and posts the payload as a notification. doWork fails the job when the key or the
 * cached entry is missing or when the JSON does not parse. post builds the notification on a fixed
 * channel and adds a tap action only when the app has a launch intent.
 */
package cn.renvalio.commonlib.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.ExpirableCache
import org.json.JSONObject

/**
 * The scheduled notification of WorkManagerHelper.enqueueWork: its input names the tag, under which
 * ExpirableCache keeps the JSON {"title", "content", "url"?}; a tap opens the app (with the url as
 * its scheme_url).
 */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val tag = inputData.getString("worker_extra_data") ?: return Result.failure()
        // A null from the cache ends the job with failure, which WorkManager does not retry.
        val json = ExpirableCache.getString(tag, true) ?: return Result.failure()
        return try {
            val params = JSONObject(json)
            // optString returns "" for missing keys, so none of the three arguments is null.
            // Example: {"title":"A","body":"B"} posts title A with text B and no url.
            post(params.optString("title"), params.optString("content", params.optString("body")), params.optString("url"))
            Result.success()
        } catch (e: Exception) {
            DLog.e(TAG, "notification $tag: ${e.message}")
            Result.failure()
        }
    }

    private fun post(title: String, content: String, url: String) {
        val context = applicationContext
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on; creating one again with the same id does not add
            // a second channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // A new id per notification keeps earlier ones from being replaced. It is also the request
        // code, so each tap intent stays distinct under FLAG_UPDATE_CURRENT.
        val id = NotificationIdGenerator.getUniqueId()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (context.applicationInfo.icon != 0) context.applicationInfo.icon else android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
        // NEW_TASK is needed to start an activity from a non-activity context; without a launch
        // intent the notification is posted with no tap action.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (url.isNotEmpty()) intent.putExtra("scheme_url", url)
            // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(id, builder.build())
    }

    companion object {
        private const val TAG = "NotificationWorker"
        const val CHANNEL_ID = "SCHEDULED_NOTIFICATION"
    }
}
