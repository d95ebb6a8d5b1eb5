/*
 * When the main page starts, it handles any intent and scheme URL parked in ExpirableCache by the
 * launcher or a push. It also reports the launcher's animation time to its base class and clears
 * old H5 files when destroyed.
 */
package com.zenmerel.chinese.activity

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.Jumper
import cn.renvalio.commonlib.utils.PackageManager
import cn.renvalio.flutter.activity.MyFlutterMainActivity

class SparkChineseMainActivity : MyFlutterMainActivity() {

    override fun onStart() {
        super.onStart()

        val pendingIntent : Intent?= ExpirableCache.get("pending_intent", true)
        val schemeUrl : String?= ExpirableCache.get("scheme_url", true)
        // The parked intent is started before the scheme URL is handled, and each runs only if
        // present.
        if(pendingIntent != null){
            startActivity(pendingIntent)
        }
        if(schemeUrl != null){
            Jumper.jumper(this, schemeUrl)
        }
    }

    override fun getLottieTime(): Long = SparkChineseLauncher.lottieTime

    override fun onDestroy() {
        PackageManager.getInstance().deleteOldH5File()
        super.onDestroy()
    }
}
