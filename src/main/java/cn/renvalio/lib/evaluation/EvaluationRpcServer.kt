/*
 * Serves the JSON-RPC methods a web page calls to start, stop, cancel and read logs of speech
 * evaluation, and to check for a saved audio file. The evaluationManager field is shared state:
 * start replaces it with a manager for the requested type, and stop, cancel and getLog act on
 * whichever one start last created, leaving it untouched if start has not run. Every handler
 * returns true whatever happens.
 */
package cn.renvalio.lib.evaluation

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse
import cn.renvalio.commonlib.html5.jsonrpc.RpcMethod
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.router.services.SpeechEvaluationService

import com.alibaba.android.arouter.launcher.ARouter

import org.json.JSONObject

class EvaluationRpcServer : BaseJsonRpcServer() {
    private val tag = "EvaluationRpcServer"
    var evaluationManager: EvaluationManagerInterface? = null

    /**
     * Reads evaluationType from params, defaulting to 0, and replies with
     * EvaluationManager.incrementTaskId before calling startEval, so the page has the task id
     * before evaluation begins. A null request gets no reply.
     */
    @RpcMethod("evaluationAudio.start")
    fun evaluationAudioStart(rpcRequest: JsonRpcRequest?): Boolean {
        rpcRequest?.let {
            val evaluationType = it.params.optInt("evaluationType", 0)
            evaluationManager = EvaluationManager.getEvaluationManager(evaluationType = evaluationType)
            EventUtil.addEventIts("info", "evaluation", "evaluation_start", mutableMapOf<String, Any>(
                "taskId" to "taskId"
            ));
            val result = JSONObject().apply {
                put("taskId", EvaluationManager.incrementTaskId.toString())
            }
            sendJsonResultResponse(it, result)
            evaluationManager?.startEval(it, mActivity)
        }
        return true
    }

    /**
     * Stops the current manager, then passes EvaluationManager.taskId to sendJsonResultResponse, a
     * call made even when the request is null.
     */
    @RpcMethod("evaluationAudio.stop")
    fun evaluationAudioStop(rpcRequest: JsonRpcRequest?): Boolean {
        rpcRequest?.let {
            EventUtil.addEventIts("info", "evaluation", "evaluation_stop", mutableMapOf<String, Any>(
                "taskId" to "taskId"
            ));
            evaluationManager?.stopEval()
        }
        val result = JSONObject().apply {
            put("taskId", EvaluationManager.taskId.toString())
        }
        sendJsonResultResponse(rpcRequest, result)
        return true
    }

    @RpcMethod("evaluationAudio.cancel")
    fun evaluationAudioCancel(rpcRequest: JsonRpcRequest?): Boolean {
        rpcRequest?.let {
            evaluationManager?.cancelEval()
        }
        sendNullResponse(rpcRequest)
        return true
    }

    /**
     * Replies with the manager's log, or an empty string when there is no manager; if building or
     * writing the reply throws, the message is logged and no reply is sent.
     */
    @RpcMethod("evaluationAudio.getLog")
    fun evaluationAudioGetLog(rpcRequest: JsonRpcRequest?): Boolean {
        rpcRequest?.let {
            try {
                val log: String = evaluationManager?.getLog() ?: ""
                val response = JsonRpcResponse(it)
                val result = JSONObject().apply {
                    put("log", log)
                }
                response.result = result
                writeResponse(response)
            } catch (e: Exception) {
                DLog.e(tag, e.message)
            }
        }
        return true
    }

    /**
     * Looks up the speech evaluation service by its router path and asks whether audio for the url
     * param exists; a missing service gives false. Any exception is swallowed and leaves the
     * request unanswered.
     */
    @RpcMethod("evaluationAudio.isAudioExist")
    fun isAudioExist(rpcRequest: JsonRpcRequest?): Boolean {
        rpcRequest?.let {
            try {
                val response = JsonRpcResponse(it)
                val speechEvaluationService = ARouter.getInstance().build("/speech/evaluation/service").navigation() as SpeechEvaluationService?
                val url = it.params.optString("url")
                var isExist = speechEvaluationService?.isAudioFileExist(url ?: "") ?: false;
                val result = JSONObject().apply {
                    put("isExist", isExist)
                }
                response.result = result

                EventUtil.addEventIts("info", "evaluation", "evaluation_exist", mutableMapOf<String, Any>(
                    "url" to url,
                    "isExist" to isExist
                ));
                writeResponse(response)
            } catch (ignored: Exception) {
            }
        }
        return true
    }
    
    /**
     * Adds the voiceEvaluate entry to the versions the base class fills.
     */
    override fun version(versions: JSONObject) {
        super.version(versions)
        versions.put("voiceEvaluate", "1.1.0")
    }
}
