/*
 * Adds Flutter-facing RPC methods to the native JSON-RPC server, each picked by its @RpcMethod
 * name and answered through writeResponse or sendNullResponse. The captcha call is split in two:
 * showSlideVerificationCode saves the request and starts an activity with request code 100, and
 * onActivityResult answers that saved request when the code comes back.
 */
package cn.renvalio.flutter.rpc

import android.content.Intent
import android.util.Log

import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse
import cn.renvalio.commonlib.html5.jsonrpc.RpcMethod
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.gray.GrayManager

import org.json.JSONObject

class FlutterJsonRpcServer : BaseJsonRpcServer() {

    /**
     * Holds the pending captcha request between the two halves. onActivityResult reads it, so it
     * must be set first.
     */
    private lateinit var showSlideVerificationCodeRequest: JsonRpcRequest

    @RpcMethod(value = "user.showSlideVerificationCode")
    fun showSlideVerificationCode(request: JsonRpcRequest): Boolean {
        Log.i("lln", "showSlideVerificationCode : ${request.params}")
        showSlideVerificationCodeRequest = request
        val businessId = request.params?.opt("businessId")
        val captchaAppId = request.params?.opt("captchaAppId")
        val intent = Intent()
        intent.setClassName(mActivity.packageName, "cn.renvalio.login.VerifyCodeActivity")
        // With businessId 7 and captchaAppId 42, the URL ends in
        // "slider_captcha?businessId=7&captchaAppId=42". A missing param becomes the text "null".
        intent.putExtra(
            "extra_url",
            Envi.getPeppaUiUrl() + "slider_captcha?businessId=$businessId&captchaAppId=$captchaAppId"
        )
        mActivity.startActivityForResult(intent, 100)
        // Returns true with no response yet; the reply is written later from onActivityResult.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == 100) {
            val response = JsonRpcResponse(showSlideVerificationCodeRequest)
            // resultCode is not checked. If data or its token is null, org.json's put drops the
            // key and the result is an empty object.
            response.resultObj = JSONObject().put("token", data?.getStringExtra("token"))
            writeResponse(response)
        }
        return false
    }

    /**
     * 后台修改功能开关获取开关
     */
    @RpcMethod(value = "gray.getConfig")
    fun appGray(request: JsonRpcRequest): Boolean {
        val key = request.params.optString("key")
        // A missing defaultValue reads as false. The reply is {"canUse": true} or {"canUse":
        // false}.
        val defaultValue = request.params.optBoolean("defaultValue")
        val name = request.params.optString("name")
        val path = request.params.optString("path")

        val result = GrayManager.canUse(key, defaultValue)
        val response = JsonRpcResponse(request)
        val resultObj = JSONObject()
        resultObj.put("canUse", result)
        response.result = resultObj
        writeResponse(response)
        return true
    }

    /**
     * 跳转到native根View并携带参数跳转子View
     */
    @RpcMethod(value = "app.backToRootView")
    fun appBackToRootView(req: JsonRpcRequest): Boolean {
        // Read before req.params is replaced below, since the same request object is reused for
        // the notification.
        val data = req.params.optString("url")

        val intent = Intent()
        intent.action = "${App.appPackageName}.MainActivity"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mActivity.startActivity(intent)

        //通知跳转到url对应的子View
        val msgParams = JSONObject()
        val message = JSONObject()
        message.put("url",data)
        msgParams.put("endpoint", "/flutter/jump")
        msgParams.put("message", message)
        req.params = msgParams
        val defaultJsonRpcServer = mRpcRouter.jsonRpcServer as DefaultJsonRpcServer
        defaultJsonRpcServer.messageNotification(req)

        //返回null
        sendNullResponse(req)
        return true
    }


}
