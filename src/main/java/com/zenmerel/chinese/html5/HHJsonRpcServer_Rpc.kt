/*
 * Routes a JSON-RPC request to the matching HHJsonRpcServer method by comparing its method name
 * with fixed strings. A matched call returns true, and the handler's own return value is ignored.
 * A null or unknown name is handed to the wrapper found for DefaultJsonRpcServer, and false is
 * returned if no wrapper is found.
 */
package com.zenmerel.chinese.html5

import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.RpcUtils
import cn.renvalio.commonlib.html5.jsonrpc.RpcWrap

import java.io.FileNotFoundException

class HHJsonRpcServer_Rpc : RpcWrap<HHJsonRpcServer> {
    override fun name(): Class<HHJsonRpcServer> {
        return HHJsonRpcServer::class.java
    }

    @Throws(FileNotFoundException::class)
    override fun callRpc(
        rpc: HHJsonRpcServer,
        jsonRpcRequest: JsonRpcRequest
    ): Boolean {
        val method = jsonRpcRequest.method
        if (method != null) {
            // These strings must match the @RpcMethod names in HHJsonRpcServer. If a new handler
            // is not added here, its requests go to the parent wrapper.
            when (method) {
                "app.share" -> {
                    rpc.share(jsonRpcRequest)
                    return true
                }
                "app.backToRootView" -> {
                    rpc.appBackToRootView(jsonRpcRequest)
                    return true
                }
                "app.userLogin" -> {
                    rpc.appUserLogin(jsonRpcRequest)
                    return true
                }
                "application.info" -> {
                    rpc.applicationInfo(jsonRpcRequest)
                    return true
                }
                "app.getVersion" -> {
                    rpc.appGetVersion(jsonRpcRequest)
                    return true
                }
                "app.updateRightButton" -> {
                    rpc.appUpdateRightButton(jsonRpcRequest)
                    return true
                }
                "route.open" -> {
                    rpc.routeOpen(jsonRpcRequest)
                    return true
                }
                "localization.getSystemLanguage" -> {
                    rpc.localization(jsonRpcRequest)
                    return true
                }
                "api.version" -> {
                    rpc.apiVersion(jsonRpcRequest)
                    return true
                }
            }
        }
        //向上层查找
        RpcUtils.find(DefaultJsonRpcServer::class.java)?.let {
            return it.callRpc(rpc, jsonRpcRequest)
        }
        return false
    }
}
