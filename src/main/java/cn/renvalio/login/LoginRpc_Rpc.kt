/*
 * Dispatches JSON-RPC method names from the pages to the login handlers of a LoginRpc. A known
 * method runs its handler and returns true. A null or unknown method is passed to the
 * BaseJsonRpcServer that RpcUtils.find returns, if there is one; otherwise the call returns false.
 */
package cn.renvalio.login

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.RpcUtils
import cn.renvalio.commonlib.html5.jsonrpc.RpcWrap

import java.io.FileNotFoundException

class LoginRpc_Rpc : RpcWrap<LoginRpc> {
    override fun name(): Class<LoginRpc> {
        // The class this wrapper serves.
        return LoginRpc::class.java
    }

    @Throws(FileNotFoundException::class)
    override fun callRpc(
        rpc: LoginRpc,
        jsonRpcRequest: JsonRpcRequest
    ): Boolean {
        val method = jsonRpcRequest.method
        // With a null method, no handler can match, so the request goes straight to the lookup
        // below.
        if (method != null) {
            // appUserLogout's false (after its reply) is dropped here like every other result.
            when (method) {
                "login.getPlatforms" -> {
                    rpc.getPlatforms(jsonRpcRequest)
                    // Each matched branch returns true, so a handled method never reaches the
                    // server lookup.
                    return true
                }
                "login.isSupport" -> {
                    rpc.loginIsSupport(jsonRpcRequest)
                    return true
                }
                "login.getAuth" -> {
                    rpc.loginGetAuth(jsonRpcRequest)
                    return true
                }
                "app.thirdLogin" -> {
                    rpc.appThirdLogin(jsonRpcRequest)
                    return true
                }
                "app.userLogout" -> {
                    rpc.appUserLogout(jsonRpcRequest)
                    return true
                }
                "login.logout" -> {
                    rpc.loginLogout(jsonRpcRequest)
                    return true
                }
                "user.verifyReceive" -> {
                    rpc.userVerifyReceive(jsonRpcRequest)
                    return true
                }
            }
        }
        //向上层查找
        RpcUtils.find(BaseJsonRpcServer::class.java)?.let {
            // The found server gets the same rpc and request, and its answer becomes this call's
            // result.
            return it.callRpc(rpc, jsonRpcRequest)
        }
        // False means no wrapper handled the method.
        return false
    }
}
