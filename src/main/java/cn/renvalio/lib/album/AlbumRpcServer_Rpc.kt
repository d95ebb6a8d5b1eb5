/*
 * Routes a JSON-RPC request from the page to the AlbumRpcServer method that matches its method
 * name, and answers true once that method has run. If no name matches, the same server and request
 * go to the wrapper that RpcUtils.find returns for BaseJsonRpcServer, whose answer is returned as
 * it is. The answer is false only when no such wrapper is found.
 */
package cn.renvalio.lib.album

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.RpcUtils
import cn.renvalio.commonlib.html5.jsonrpc.RpcWrap

import java.io.FileNotFoundException

class AlbumRpcServer_Rpc : RpcWrap<AlbumRpcServer> {
    override fun name(): Class<AlbumRpcServer> {
        return AlbumRpcServer::class.java
    }

    @Throws(FileNotFoundException::class)
    override fun callRpc(
        rpc: AlbumRpcServer,
        jsonRpcRequest: JsonRpcRequest
    ): Boolean {
        val method = jsonRpcRequest.method
        // A request with a null method skips the name table and goes straight to the lookup below.
        if (method != null) {
            when (method) {
                "app.chooseFile" -> {
                    rpc.appChooseFile(jsonRpcRequest)
                    return true
                }
                "app.takePhoto" -> {
                    rpc.appTakePhoto(jsonRpcRequest)
                    return true
                }
                "media.compoundVideoToAlbum" -> {
                    rpc.mediaCompoundVideoToAlbum(jsonRpcRequest)
                    return true
                }
                "media.cancelCompoundVideoToAlbum" -> {
                    rpc.mediaCancelCompoundVideoToAlbum(jsonRpcRequest)
                    return true
                }
                "app.snapshot" -> {
                    rpc.appSnapshot(jsonRpcRequest)
                    return true
                }
                "device.snapshot" -> {
                    rpc.deviceSnapshot(jsonRpcRequest)
                    return true
                }
            }
        }
        //向上层查找
        RpcUtils.find(BaseJsonRpcServer::class.java)?.let {
            // The album server object itself is passed on, so the base wrapper handles the shared
            // methods on the same instance.
            return it.callRpc(rpc, jsonRpcRequest)
        }
        return false
    }
}
