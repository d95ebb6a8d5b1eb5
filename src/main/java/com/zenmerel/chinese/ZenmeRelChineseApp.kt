/*
 * Application entry point that sets up networking, dependency injection, storage and environment
 * config before the base App starts. SDK setup is gated on privacy-policy consent: initSDK returns
 * early until PrivacyPolicyUtil.isAgree is true, and PrivacyDialogActivity calls it again after
 * the user agrees. Sentry and the cloud upload service start only in the process named after the
 * package. The upload service reads the user token from LocalStorage through lambdas, so each read
 * gets the current value. The two app-event hooks record the stored student id with analytics.
 */
package com.zenmerel.chinese

import android.content.Context
import cn.renvalio.AutoConfig
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.common.Injector
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.sentry.HHSentryOption
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil
import cn.renvalio.lib.network.http.model.HttpHeaders
import cn.renvalio.lib.oss.OSSClient
import cn.renvalio.lib.oss.unity.UnityCloudStorageService
import cn.renvalio.lib.oss.unity.UnityCloudStorageServiceConfig
import cn.renvalio.storage.StorageModule
import com.zenmerel.chinese.common.AppInjector
import com.zenmerel.chinese.common.Config
import com.zenmerel.chinese.utils.EnviUtils
import io.sentry.android.core.SentryAndroid

class ZenmeRelChineseApp : App() {

    override fun attachBaseContext(base: Context) {
        // Runs before super.attachBaseContext, so the HTTP setup is done before the base App's own
        // attach logic.
        EnviUtils.initHttp()
        super.attachBaseContext(base)
        // Installs the app injector only in the process whose name equals the package name; other
        // processes of the app keep the default injector.
        if (isInProcess(packageName)) {
            Injector.setDefault(AppInjector())
        }
    }

    override fun onCreate() {
        StorageModule.setApp(this)
        // Storage and environment are set before super.onCreate, so the base App's startup sees
        // them.
        Config().setEnvi()
        super.onCreate()
        initSDK()
    }

    override fun isAutoInfoCollection(): Boolean {
        return false
    }

    override fun initSDK() {
        // Without recorded consent, nothing below runs, including the base SDK init.
        if (!PrivacyPolicyUtil.isAgree()) return
        super.initSDK()
        if (isInProcess(packageName)) {
            SentryAndroid.init(this, HHSentryOption())
            initCloudStorageService()
        }
    }

    private fun initCloudStorageService() {
        OSSClient.init(this)
        // The two lambdas run when the service needs them, not now. A token saved after startup is
        // still picked up, and a missing token becomes an empty string.
        val config = UnityCloudStorageServiceConfig(
            this,
            AutoConfig.upload_appName,
            Envi.getEnviText(), { LocalStorage.getInstance().get("user-token") ?: "" }, {
                val userToken = LocalStorage.getInstance().get("user-token") ?: ""
                val headers = HttpHeaders()
                headers.put("se-user-token", userToken)
                // The pod-environment header is added only when both the separate H5 environment
                // switch and DLog logging are on.
                if (Envi.getH5AloneEnviEnable() && DLog.isLog) {
                    headers.put("renvalio-podenv", Envi.getH5AloneEnvi())
                }
                headers
            }
        )
        config.region = "sg"
        OSSClient.setDefaultCloudStorageService(UnityCloudStorageService(config))
    }

    override fun backAppEvent() {
        val hashMap = HashMap<String, Any>()
        val studentId = LocalStorage.getInstance().get("student-id")
        // A missing student id is logged as an empty string, so the map never holds null.
        hashMap["student_id"] = if (studentId != null) studentId else ""
        EventUtil.addEvent("fore_app", "A21-02", "A21", hashMap)
    }

    override fun foreAppEvent() {
        val hashMap = HashMap<String, Any>()
        val studentId = LocalStorage.getInstance().get("student-id")
        hashMap["student_id"] = if (studentId != null) studentId else ""
        // Uses the same student-id payload as backAppEvent.
        EventUtil.addEvent("back_app", "A21-04", "A21", hashMap)
    }
}
