/*
 * Builds flat key-value maps that describe upload events and hands them to a log service found
 * through ARouter. Each map is also echoed as JSON to the debug log. The entity overload fills
 * fixed fields, using empty-string defaults, and then lets ext entries overwrite them. The generic
 * overload forwards the caller's map unchanged.
 */
package cn.renvalio.lib.oss

import cn.renvalio.base.log.DLog
import cn.renvalio.lib.network.http.utils.NetworkUtil
import cn.renvalio.router.services.LogService
import cn.renvalio.router.utils.GsonUtil
import com.alibaba.android.arouter.launcher.ARouter

object LogUtil {

    /**
     * Resolved once when the object initializes; if navigation yields null, both overloads skip
     * the remote call but still write the debug line.
     */
    val logService = ARouter.getInstance()
        .build("/log/service")
        .navigation() as LogService?

    /**
     * 上传结果
     * event_type : info
     * event_name : upload
     * fun_code : request
     */
    fun sendLog(logEntity: LogEntity) {
        val logMap = HashMap<String, Any>()
        logMap["result_flag"] = logEntity.resultFlag ?: ""
        logMap["message"] = "" + logEntity.message
        logMap["oss_channel"] = logEntity.channel ?: ""
        // OSSClient.init must run first, or reading the lateinit appContext throws.
        logMap["network_status"] = NetworkUtil.getNetworkState(OSSClient.appContext)
        logMap["http_status_code"] = logEntity.httpStatusCode ?: ""
        logMap["error_desc"] = logEntity.errorDesc ?: ""
        logMap["package_size"] = logEntity.packageSize ?: ""
        logMap["delta_time"] = logEntity.deltaTime ?: ""
        logMap["url"] = logEntity.url ?: ""
        // Ext entries are written last, so a key matching a fixed field replaces that field.
        for (ext in logEntity.ext) {
            logMap[ext.key] = ext.value
        }
        logService?.addEventIts("info", "upload", "request", logMap)
        DLog.d("oss-sendLog", "upload,request," + GsonUtil.toJson(logMap))
    }

    /**
     * 通用log记录
     * event_type : info
     */
    fun sendLog(modCode: String, funcCode: String, map: HashMap<String, Any>) {
        logService?.addEventIts("info", modCode, funcCode, map)
        DLog.d("oss-sendLog", modCode + "," + funcCode + "," + GsonUtil.toJson(map))
    }
}
