/*
 * Carries JSON-RPC strings between native code and Dart over one MethodChannel. Incoming calls go
 * to receiveRpcString on the most recently built router. Outgoing strings are sent as "onMessage"
 * calls on the same channel.
 */
package cn.renvalio.flutter.rpc

import android.text.TextUtils

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcRouter
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.utils.DLog

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

/**
 * 于JsonRpcClient交互的路由
 */
class FlutterRouter(messenger: BinaryMessenger?) : BaseJsonRpcRouter() {

    init {
        // Each new router replaces the static one. The channel and its handler are made only once,
        // by the first router that has a messenger, and later routers reuse them.
        router = this

        if (methodChannel == null && messenger != null) {
            methodChannel = MethodChannel(messenger, METHOD_CHANNEL_KEY)
            methodChannel?.setMethodCallHandler { call, result ->
                val rpcString = call.arguments as String
                DLog.d("flutter-rpc", "<-- $rpcString")
                router?.receiveRpcString(rpcString)
                // Dart gets an empty map as the call result, whatever the RPC string held.
                result.success(HashMap<String, Any>())
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun messageDispatch(params: JSONObject) {
        try {
            val name = params.optString("endpoint")
            if (TextUtils.isEmpty(name)) return

            // Only endpoints in webSubscribeMessages are forwarded, wrapped as a
            // "message.dispatch" request. Errors are logged, not thrown.
            if (webSubscribeMessages.contains(name)) {
                try {
                    val req = JsonRpcRequest()
                    req.method = "message.dispatch"
                    req.params = params
                    sendRequestToHtml5(req)
                } catch (e: Exception) {
                    DLog.e("lln", e.message)
                }
            }
        } catch (e: Exception) {
            DLog.e("lln", e.message)
        }
    }

    override fun sendRpcStringToHtml5(rpcStr: String) {
        // With no channel yet, nothing is sent, though the line is still logged.
        methodChannel?.invokeMethod(METHOD_NAME, rpcStr)
        DLog.d("flutter-rpc", "--> $rpcStr")
    }

    companion object {
        private const val METHOD_CHANNEL_KEY = "/native_flutter_messenger"
        private const val METHOD_NAME = "onMessage"
        @JvmStatic
        var methodChannel: MethodChannel? = null
            private set
        @JvmStatic
        var router: FlutterRouter? = null
    }
}
