/*
 * Reports this device's Firebase Cloud Messaging token to the backend, only for a signed-in user.
 * The public uploadPushToken returns at once when no user token is stored, and otherwise requests
 * the FCM token asynchronously. On success, the private overload collects app version, package,
 * device id and the token, then hands the HTTP post to TaskUtils.addWork. A failed token fetch is
 * only logged, and request errors are swallowed, so nothing is retried here.
 */
package com.zenmerel.chinese.push

import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.commonlib.utils.kotlin.app

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import cn.renvalio.lib.network.http.HttpClient

import com.zenmerel.chinese.utils.EnviUtils

object PushManager {

    fun uploadPushToken() {
        // A missing or empty "user-token" counts as signed out, and nothing is fetched or sent.
        if (LocalStorage.getInstance().get("user-token").isNullOrEmpty()) return
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                DLog.i("lln", "Fetching FCM registration token failed: " + task.exception)
                return@OnCompleteListener
            }
            val token = task.result
            DLog.i("lln", "PushManager token: $token")
            uploadPushToken(token)
        })
    }

    private fun uploadPushToken(token: String) {
        val params = hashMapOf<String, Any>()
        params["appVersion"] = Utils.getAppVersionName()
        params["bundleId"] = app.packageName
        params["deviceId"] = Utils.getDeviceId(app)
        params["pushToken"] = token
        params["systemType"] = 1
        params["tokenType"] = 1
        // The post and its error handling run inside the queued work, so this method returns
        // before the request is made.
        TaskUtils.addWork {
            try {
                HttpClient.post("${EnviUtils.getSeGatewayServer()}/account_center/push/reportPushInfo")
                        .upJson(Utils.map2json(params))
                        .execute()
            } catch (e: Exception) {
            }
        }

    }
}
