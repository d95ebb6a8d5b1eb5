/*
 * Receives Firebase Cloud Messaging callbacks. A message is forwarded to NotificationService only
 * when its data carries push info and its notification part has both a title and a body; any other
 * message is dropped without notice. Deleted-message and send-error callbacks are only logged, and
 * a new registration token goes to AppsFlyerManager.uninstallEvent.
 */
package com.zenmerel.chinese.push

import android.content.Intent
import android.util.Log

import cn.renvalio.commonlib.utils.DLog

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenmerel.chinese.utils.manager.AppsFlyerManager

class PushService : FirebaseMessagingService() {

    /**
     * FCM calls this for notification messages only while the app is in the foreground; in the
     * background the system tray shows them without this code.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        DLog.i("lln", "onMessageReceived -- remoteMessage.getData(): ${remoteMessage.data}")
        val pushInfo = remoteMessage.data[PushActivity.PUSH_INFO_KEY]
        val title = remoteMessage.notification?.title
        val summary = remoteMessage.notification?.body
        // The same three values are checked again by NotificationService, which posts nothing if
        // any is missing.
        if (pushInfo != null&&title!=null&&summary!=null) {
            val intent = Intent(this, NotificationService::class.java)
            intent.putExtra(PushActivity.PUSH_INFO_KEY,pushInfo)
            intent.putExtra(NotificationService.KEY_PUSH_TITLE,title)
            intent.putExtra(NotificationService.KEY_PUSH_SUMMARY,summary)
            startService(intent)
        }
    }

    override fun onDeletedMessages() {
        DLog.i("lln", "onDeletedMessages ")
        super.onDeletedMessages()
    }

    override fun onSendError(s: String, e: Exception) {
        DLog.i("lln", "onSendError ：$s")
        super.onSendError(s, e)
    }

    /**
     * The new token is not reported to the backend here; that happens only when
     * PushManager.uploadPushToken is called.
     */
    override fun onNewToken(newToken: String) {
        Log.i("lln", "onNewToken newToken :$newToken")
        super.onNewToken(newToken)
        AppsFlyerManager.uninstallEvent(newToken)
    }

}
