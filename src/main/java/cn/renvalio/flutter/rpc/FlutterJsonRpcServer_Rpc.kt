/*
 * Dispatches JSON-RPC requests to FlutterJsonRpcServer by method name. Three names go to the
 * server's own handlers and count as handled. Any other name, including a null one, goes to the
 * wrapper that RpcUtils finds for BaseJsonRpcServer, and that wrapper's answer is returned.
 */
package cn.renvalio.flutter.rpc

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.RpcUtils
import cn.renvalio.commonlib.html5.jsonrpc.RpcWrap

import java.io.FileNotFoundException

class FlutterJsonRpcServer_Rpc : RpcWrap<FlutterJsonRpcServer> {
    override fun name(): Class<FlutterJsonRpcServer> {
        return FlutterJsonRpcServer::class.java
    }

    @Throws(FileNotFoundException::class)
    override fun callRpc(
        rpc: FlutterJsonRpcServer,
        jsonRpcRequest: JsonRpcRequest
    ): Boolean {
        val method = jsonRpcRequest.method
        if (method != null) {
            when (method) {
                "user.showSlideVerificationCode" -> {
                    rpc.showSlideVerificationCode(jsonRpcRequest)
                    return true
                }
                "gray.getConfig" -> {
                    rpc.appGray(jsonRpcRequest)
                    return true
                }
                "app.backToRootView" -> {
                    rpc.appBackToRootView(jsonRpcRequest)
                    return true
                }
            }
        }
        //向上层查找
        RpcUtils.find(BaseJsonRpcServer::class.java)?.let {
            // The same rpc instance is passed up, so the parent wrapper's methods run on this
            // FlutterJsonRpcServer.
            return it.callRpc(rpc, jsonRpcRequest)
        }
        // Reached only when RpcUtils finds no BaseJsonRpcServer wrapper.
        return false
    }
}
