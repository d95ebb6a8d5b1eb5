/*
 * Turns a push payload passed in intent extras into one system notification, then stops itself.
 * onStartCommand reads the push info, title and summary, and posts nothing if any of them is
 * missing. sendNotification registers the channel on Android O and later, then builds the
 * notification with a content intent from getPendingIntent that reopens the push handler with the
 * push info. Both the notification id and the PendingIntent request code come from the shared
 * counter, so every posted notification draws two values: for example, request code 20000 and then
 * notification id 20001, because the builder chain runs before notify evaluates its id.
 */
package com.zenmerel.chinese.push

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import cn.renvalio.commonlib.utils.DLog

import com.zenmerel.chinese.R

import java.util.concurrent.atomic.AtomicInteger

class NotificationService : Service() {

    companion object {
        private const val TAG = "NotificationService"
        const  val KEY_PUSH_TITLE = "key_push_title"
        const  val KEY_PUSH_SUMMARY = "key_push_summary"

        // Kept across service instances: the service stops after each push, and each
        // notification needs its own id.
        private val sAtomicInteger = AtomicInteger(20000)

        /**
         * Registering a channel again under the same "COMMON_PUSH" id on each push does not create
         * a second channel.
         */
        @TargetApi(Build.VERSION_CODES.O)
        fun createNotificationChannel(): NotificationChannel {
            val channel =
                NotificationChannel(
                    "COMMON_PUSH",
                    "普通推送",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            channel.enableLights(true);
            channel.lightColor = Color.RED;
            channel.setShowBadge(true);
            return channel
        }
    }

    private var pushInfo: String? = null

    private var title: String? = ""

    private var summary: String? = ""

    /**
     * getAndAdd returns the value before the increment, so the first call gives 20000 and the next
     * gives 20001.
     */
    private fun getNotifyId(): Int {
        return sAtomicInteger.getAndAdd(1)
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        pushInfo = intent?.getStringExtra(PushActivity.PUSH_INFO_KEY)
        title = intent?.getStringExtra(KEY_PUSH_TITLE)
        summary = intent?.getStringExtra(KEY_PUSH_SUMMARY)
        // A null intent also lands here, because each extra then reads as null.
        if (pushInfo == null || title == null||summary == null) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        sendNotification();
        // stopSelf(startId) stops the service only if no later start request has arrived, so a
        // push queued behind this one is not cut off.
        stopSelf(startId)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun sendNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId: String
        // Channels exist only from Android O on; on older versions NotificationCompat ignores the
        // channel id, so the literal only keeps the two branches consistent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = createNotificationChannel()
            manager.createNotificationChannel(channel)
            channelId = channel.id
        } else {
            channelId = "COMMON_PUSH"
        }
        // Any failure while building or posting is only logged, and that push shows no
        // notification.
        try {
            val  notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.push_icon)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        applicationInfo.icon
                    )
                )
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent())
                .build()
            manager.notify(getNotifyId(), notification)
        } catch (e: Exception) {
            DLog.d(TAG, e.message)
        }

    }

    private fun getPendingIntent(): PendingIntent {
        // Implicit intent whose action is the package name plus a suffix; it carries the push info
        // under the key that PushActivity reads back.
        val intent = Intent("${packageName}.ACTION_PUSH_ACTIVITY")
        // NEW_TASK is needed because the activity is launched from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(PushActivity.PUSH_INFO_KEY, pushInfo)
        // PendingIntents that differ only in extras count as equal, so each one needs its own
        // request code; otherwise FLAG_UPDATE_CURRENT would overwrite the push info of
        // notifications that are still showing. FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.getActivity(
            this,
            getNotifyId(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

}
