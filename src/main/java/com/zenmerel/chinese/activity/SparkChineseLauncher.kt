/*
 * Shows a launch animation, then opens the Flutter main page only once the animation has finished
 * and the Flutter engine exists. Whichever of these happens second triggers the move. The
 * animation end (or a one-second timer on low-end devices) checks for the engine, while a local
 * broadcast receiver, waiting for Flutter to finish loading, checks the animation flag. Entry also
 * requires the privacy policy to be accepted. If it is not, a dialog activity is shown, and its
 * result either retries the move or closes the launcher. Startup also queues web-cache cleanup,
 * package pre-downloads and the push token upload.
 */
package com.zenmerel.chinese.activity

import android.animation.Animator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.renvalio.commonlib.activity.LauncherActivity
import cn.renvalio.commonlib.common.Constants
import cn.renvalio.commonlib.utils.BarUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.FileUtil
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.flutter.FlutterManager
import cn.renvalio.flutter.FlutterUtils
import cn.renvalio.loglib.NativeLogManager
import cn.renvalio.router.utils.TaskUtil

import com.airbnb.lottie.LottieAnimationView
import com.zenmerel.chinese.R
import com.zenmerel.chinese.push.PushManager
import com.zenmerel.chinese.utils.manager.PreDownloadManager

import java.io.File

import cn.renvalio.commonlib.utils.download.FileManager
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.SpUtils

import kotlin.jvm.JvmStatic

class SparkChineseLauncher : LauncherActivity() {

    /**
     * Set by registerFlutterLoadReceiver in onCreate; onDestroy relies on it being non-null when
     * it unregisters.
     */
    private var flutterLoadReceiver: FlutterLoadReceiver? = null

    /**
     * Becomes true when the animation or low-end timer is done, so a Flutter load that finishes
     * early waits here until the animation is over.
     */
    private var isLaunchFinish = false

    var launchLottie : LottieAnimationView? = null
    private var startLottieTime: Long = 0

    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires. RESULT_OK from the privacy dialog retries navigation; any other result closes the
     * launcher.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            goMainActivity()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtil.setImmersiveModelBar(this)
        setContentView(R.layout.activity_launcher_layout)

        launchLottie = findViewById(R.id.lottie)
        // Low-end devices get a static frame and a fixed 1000 ms wait instead of the animation;
        // lottieTime is not updated on this path.
        if (Utils.isLowdevices()) {
            launchLottie?.setImageResource(R.drawable.kaipingdonghua)
            TaskUtils.runOnUiThread(1000L){
                isLaunchFinish = true
                if (FlutterManager.flutterEngine != null) {
                    goMainActivity()
                }
            }
        } else {
            launchLottie?.setAnimation("kaipingdonghua.json")
            launchLottie?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    startLottieTime = System.currentTimeMillis()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Elapsed play time; for example, a start at 1000 and an end at 3500 gives
                    // 2500 ms, which the main activity later reads.
                    lottieTime = System.currentTimeMillis() - startLottieTime
                    isLaunchFinish = true
                    // If the engine is not ready yet, FlutterLoadReceiver completes the move when
                    // the load broadcast arrives.
                    if (FlutterManager.flutterEngine != null) {
                        goMainActivity()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
        }

        PreDownloadManager.requestPKMAndDownloadZip("sc-mce-ai-ui")
        PreDownloadManager.requestPKMAndDownloadZip("sc-mce-ai-classroom-ui")

        registerFlutterLoadReceiver()
        NativeLogManager.getInstance().openWsServer()


        // Deletes the whole PEPPA_ROOM_WEB directory on a worker; the task queued below passes the
        // same path to deleteWebDirCache.
        clearWebDirThread()


        // 上传PushToken
        PushManager.uploadPushToken()

        TaskUtils.addWork {
            val file = File(Constants.FilePath.PEPPA_ROOM_WEB)
            FileManager.getInstance().deleteWebDirCache(file)
        }
    }

    private fun clearWebDirThread() {
        TaskUtils.addWork {
            val fileDir = File(Constants.FilePath.PEPPA_ROOM_WEB)
            if (fileDir.exists()) {
                FileUtil.deleteFile(fileDir)
            }
        }
    }

    private fun registerFlutterLoadReceiver() {
        flutterLoadReceiver = FlutterLoadReceiver(this)
        val filter = IntentFilter(FlutterManager.ACTION_FLUTTER_LOAD_FINISH)
        LocalBroadcastManager.getInstance(this).registerReceiver(flutterLoadReceiver!!,filter)
    }

    class FlutterLoadReceiver(private val sparkChineseLauncher: SparkChineseLauncher) : BroadcastReceiver() {

        /**
         * Covers Flutter finishing after the animation; if Flutter finishes first, the animation
         * end sees the engine instead.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (sparkChineseLauncher.isLaunchFinish) {
                sparkChineseLauncher.goMainActivity()
            }
        }

    }

    /**
     * Reached from the animation end, the timer, the load broadcast and the privacy result, so it
     * may run more than once; the isFinishing check stops a call after finish() from opening a
     * second main page.
     */
    fun goMainActivity() {
        if (isFinishing) {
            return
        }

        if (PrivacyPolicyUtil.isAgree()) {
            // Stored before finishing so the main activity can pick up the scheme URL passed to
            // this launcher. Without one, a link parked earlier (by a push) is kept.
            intent.getStringExtra("scheme_url")?.let { ExpirableCache.put("scheme_url", it) }

            FlutterUtils.openFlutterPage("/", SparkChineseMainActivity::class.java)
            finish()
        } else {
            val intent = Intent(this, PrivacyDialogActivity::class.java)
            activityResultLauncher.launch(intent)
        }
    }

    /**
     * Runs on a worker. is_first_inapp is "1" while app_active in the wdd_generic preferences is
     * false or missing, and student_id falls back to an empty string.
     */
    override fun inAppEvent() {
        TaskUtil.addWork {
            val map: MutableMap<String, Any?> = java.util.HashMap()
            map["student_id"] =
                LocalStorage.getInstance().get("student-id") ?: ""
            map["is_first_inapp"] = if (!(SpUtils.pre("wdd_generic")
                    .get("app_active", false) as Boolean)
            ) "1" else "0"
            EventUtil.addEvent("in_app", "A21-01", "A21", map)
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(flutterLoadReceiver!!)
        super.onDestroy()
    }

    companion object {
        /**
         * Written only by the launcher's animation callback and read by SparkChineseMainActivity;
         * it stays 0 until an animation finishes in this process.
         */
        @JvmStatic
        var lottieTime:Long = 0
            private set
    }
}
