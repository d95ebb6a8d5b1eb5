/*
 * Handles JSON-RPC calls from H5 pages by extending DefaultJsonRpcServer. It adds or overrides
 * handlers for login, the title bar button, routing, Flutter pages, sharing, version and language
 * queries, and application info. HHJsonRpcServer_Rpc dispatches requests here by method name. Each
 * handler replies through the base class helpers (sendNullResponse, writeResponse,
 * sendJsonResultResponse or the router), so the page always gets a reply.
 */
package com.zenmerel.chinese.html5

import android.os.Build
import android.text.TextUtils

import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.gray.GrayUtils
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponseError
import cn.renvalio.commonlib.html5.jsonrpc.RpcMethod
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.ParsePropertyUtil
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.kotlin.getString
import cn.renvalio.flutter.FlutterUtils
import cn.renvalio.kmm.getGson

import com.google.gson.reflect.TypeToken
import com.zenmerel.chinese.R
import com.zenmerel.chinese.activity.SparkChineseMainActivity
import com.zenmerel.chinese.push.PushManager
import com.zenmerel.chinese.utils.LoginUtils
import com.zenmerel.chinese.utils.manager.ShareManager

import org.json.JSONObject

class HHJsonRpcServer : DefaultJsonRpcServer() {

    /**
     * 用户登录成功的通知，同时上报推送token
     */
    @RpcMethod("app.userLogin")
    override fun appUserLogin(request: JsonRpcRequest): Boolean {
        // The push token is uploaded before the base login handling runs, and the base result is
        // returned unchanged.
        PushManager.uploadPushToken()
        return super.appUserLogin(request)
    }

    /**
     * 设置标题栏右边按钮的显示状态
     * status为"show"时显示，其他状态下icon,text,data都传null
     * "params": { "data": null, "text": "...", "icon": "1", "status":"show" }
     *
     */
    @RpcMethod("app.updateRightButton")
    fun appUpdateRightButton(request: JsonRpcRequest): JSONObject? {
        val status = request.params.optString("status")
        val icon = request.params.optString("icon")
        val text = request.params.optString("text")
        val data = request.params.opt("data")
        // Only the exact value "show" passes icon, text and data through. Any other status,
        // including an empty one, sends nulls. If there is no host activity, the call does
        // nothing, but a null response is still sent.
        if ("show" == status) {
            mHostActivity?.onUpdateTitleForJs(status, icon, text, data)
        } else {
            mHostActivity?.onUpdateTitleForJs(status, null, null, null)
        }
        sendNullResponse(request)
        return null
    }

    /**
     * 根据跳转链接判断当前是否拦截跳转
     */
    @RpcMethod("route.open")
    override fun routeOpen(req: JsonRpcRequest) {
        val url = req.params.optString("url")
        // 拦截跳转 如不拦截调用super.routeOpen
        if(LoginUtils.hookUrl(url)) {
            sendNullResponse(req)
        } else {
            super.routeOpen(req)
        }
    }

    /**
     * 打开新的flutter页面
     * Params: { "path": "...", "url": "...", "title": "..." }
     */
    @RpcMethod("app.backToRootView")
    override fun appBackToRootView(req: JsonRpcRequest) {
        val type = object : TypeToken<HashMap<String?, Any?>?>() {}.type
        // The whole params object is parsed into a mutable map, so keys other than url and path
        // also reach the Flutter page.
        val map: HashMap<String?, Any?> = getGson().fromJson(req.params.toString(), type)
        val flutterRouter = map["url"] ?: ""
        // The url value is copied into path, replacing any path the page sent. If url is missing,
        // path becomes an empty string.
        map["path"] = flutterRouter
        //打开flutter的页面
        FlutterUtils.openFlutterPage("", SparkChineseMainActivity::class.java, map as Map<String, Any?>)
        sendNullResponse(req)
    }

    /**
     * 分享
     * { "platformType":"...", "url": "..." }
     */
    @RpcMethod("app.share")
    fun share(req: JsonRpcRequest) {
        try {
            val platformType = req.params.optString("platformType")
            val url = req.params.optString("url")
            val isShareSuccess = ShareManager.shareWithTextBySystem(mActivity,url,platformType)
            //如果应用未安装 会分享失败
            val response = JsonRpcResponse(req)
            // A failed share is reported as error -32001, and a successful one as {"code":1}. Any
            // exception becomes an INTERNAL_ERROR carrying the exception message.
            if(!isShareSuccess) {
                val error = JsonRpcResponseError()
                error.code = -32001
                error.message = "应用未安装"
                response.error = error
            } else {
                val jsonResult = JSONObject()
                jsonResult.put("code", 1)
                response.resultObj = jsonResult
            }
            writeResponse(response)
        } catch (e: Exception) {
            sendErrorResponse(req, JsonRpcResponseError.INTERNAL_ERROR, "${e.message}")
        }
    }

    @RpcMethod("app.getVersion")
    override fun appGetVersion(req: JsonRpcRequest) {
        val response = JsonRpcResponse(req)

        // 有构建号时追加 -build.<Build Id>
        val buildSuffix = if (TextUtils.isEmpty(ParsePropertyUtil.getValue())) "" else "-build." + ParsePropertyUtil.getValue()
        response.resultObj = Utils.getAppVersionName() + buildSuffix
        DLog.i("lln", "app_getVersion -- buildId: " + response.resultObj)
        mRpcRouter.sendResponseToHtml5(response)
    }

    /**
     * 获取用户当前设备本地语言
     */
    @RpcMethod("localization.getSystemLanguage")
    fun localization(request: JsonRpcRequest) {
        val response = JsonRpcResponse(request)
        val result = JSONObject()
        val currentAppLanguage = getString(R.string.language)
        try {
            result.put("appLanguage", currentAppLanguage)
            val config = App.getAppContext().resources.configuration
            // From Android N onward, the first entry of the locale list is used. Older versions
            // fall back to the single config.locale field.
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0) else null
            val preferredLanguageLocale = locale ?: config.locale
            preferredLanguageLocale?.let {
                result.put("preferredLanguage", preferredLanguageLocale.toLanguageTag())
            }
        } catch (e: Exception) {
        }
        response.result = result
        writeResponse(response)
    }

    /**
     * 获取接口版本
     */
    @RpcMethod("api.version")
    fun apiVersion(req: JsonRpcRequest): JSONObject? {
        val response = JsonRpcResponse(req)
        response.resultObj = API_VERSION
        writeResponse(response)
        return null
    }

    override fun getCustomDialogType(): String = "PARENT"

    @RpcMethod("application.info")
    override fun applicationInfo(request: JsonRpcRequest) {
        val result = getApplicationInfoObject()
        // A null verify state defaults to "1", and the string is converted to an Int before being
        // added to the base info.
        result.put("verifyState", (GrayUtils.getVerifyState() ?: "1").toInt())
        sendJsonResultResponse(request, result)
    }

    companion object {

        const val AUDIO_RECORD_CHANNEL = "cocosroom"
        private const val API_VERSION = "1.1.6"
        private const val TAG = "HHJsonRpcServer"

    }
}
