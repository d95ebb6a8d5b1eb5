/*
 * Sends one log per upload with the caller's region, company, env and key, plus the cloud, bucket
 * and app name from the reply's bucketInfo. The log fails if bucketInfo was never set.
 */
package cn.renvalio.lib.oss.unity

import cn.renvalio.lib.oss.LogUtil

object OssLogUtil {
    /** Logs where a successful upload went: event info/upload/unity. */
    fun sendLog(bean: UnityBean, region: String, company: String, env: String, key: String) {
        val info = bean.bucketInfo
        LogUtil.sendLog("upload", "unity", hashMapOf<String, Any>(
            "region" to region, "company" to company, "env" to env, "key" to key,
            "cloud" to info.cloud, "bucket" to info.bucketName, "app_name" to info.appName
        ))
    }
}
