/*
 * Routes a request to DefaultJsonRpcServer's @RpcMethod handlers by exact method name, one when
 * branch per handler, each answering true. Unmatched names fall through to the wrap RpcUtils holds
 * for BaseJsonRpcServer.
 */
package cn.renvalio.commonlib.html5.jsonrpc

import java.io.FileNotFoundException

class DefaultJsonRpcServer_Rpc : RpcWrap<DefaultJsonRpcServer> {
    override fun name(): Class<DefaultJsonRpcServer> {
        return DefaultJsonRpcServer::class.java
    }

    @Throws(FileNotFoundException::class)
    override fun callRpc(
        rpc: DefaultJsonRpcServer,
        jsonRpcRequest: JsonRpcRequest
    ): Boolean {
        val method = jsonRpcRequest.method
        // A null method matches no branch and goes straight to the fallback.
        if (method != null) {
            when (method) {
                "app.userLogin" -> {
                    rpc.appUserLogin(jsonRpcRequest)
                    return true
                }
                "route.open" -> {
                    rpc.routeOpen(jsonRpcRequest)
                    return true
                }
                "app.backToRootView" -> {
                    rpc.appBackToRootView(jsonRpcRequest)
                    return true
                }
                "app.getVersion" -> {
                    rpc.appGetVersion(jsonRpcRequest)
                    return true
                }
                "application.info" -> {
                    rpc.applicationInfo(jsonRpcRequest)
                    return true
                }
                "share.rightImageBtn" -> {
                    rpc.shareRightImageBtn(jsonRpcRequest)
                    return true
                }
                "message.subscribe" -> {
                    rpc.messageSubscribe(jsonRpcRequest)
                    return true
                }
                "message.unsubscribe" -> {
                    rpc.messageUnsubscribe(jsonRpcRequest)
                    return true
                }
            }
        }
        //向上层查找
        RpcUtils.find(BaseJsonRpcServer::class.java)?.let {
            // The base wrap is given this same server instance, so its handlers run on it; if no
            // base wrap is found the answer is false.
            return it.callRpc(rpc, jsonRpcRequest)
        }
        // false makes onReceiveCall try the sub-servers and then reply -32601.
        return false
    }
}
