package cn.renvalio.lib.evaluation

import android.app.Activity
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest

/** One speech evaluation: started by evaluationAudio.start, then stopped or cancelled. */
interface EvaluationManagerInterface {
    fun startEval(rpcRequest: JsonRpcRequest, activity: Activity)
    fun stopEval()
    fun cancelEval()
    fun getLog(): String?
}
