/*
 * Routes a JSON-RPC request from the page to the EvaluationRpcServer method that matches its
 * evaluationAudio.* name, and answers true once it has run. evaluationAudio.isAudioExist maps to
 * isAudioExist. Any other name, or a null name, is handed to the wrapper that RpcUtils.find
 * returns for BaseJsonRpcServer. The answer is false when there is no such wrapper.
 */
package cn.renvalio.lib.evaluation

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.RpcUtils
import cn.renvalio.commonlib.html5.jsonrpc.RpcWrap

import java.io.FileNotFoundException

class EvaluationRpcServer_Rpc : RpcWrap<EvaluationRpcServer> {
    override fun name(): Class<EvaluationRpcServer> {
        return EvaluationRpcServer::class.java
    }

    @Throws(FileNotFoundException::class)
    override fun callRpc(
        rpc: EvaluationRpcServer,
        jsonRpcRequest: JsonRpcRequest
    ): Boolean {
        val method = jsonRpcRequest.method
        if (method != null) {
            when (method) {
                "evaluationAudio.start" -> {
                    rpc.evaluationAudioStart(jsonRpcRequest)
                    return true
                }
                "evaluationAudio.stop" -> {
                    rpc.evaluationAudioStop(jsonRpcRequest)
                    return true
                }
                "evaluationAudio.cancel" -> {
                    rpc.evaluationAudioCancel(jsonRpcRequest)
                    return true
                }
                "evaluationAudio.getLog" -> {
                    rpc.evaluationAudioGetLog(jsonRpcRequest)
                    return true
                }
                "evaluationAudio.isAudioExist" -> {
                    rpc.isAudioExist(jsonRpcRequest)
                    return true
                }
            }
        }
        //向上层查找
        RpcUtils.find(BaseJsonRpcServer::class.java)?.let {
            // The evaluation server object itself is passed on, so the base wrapper runs the
            // shared methods on this instance.
            return it.callRpc(rpc, jsonRpcRequest)
        }
        return false
    }
}
