/*
 * Holds one speech engine shared by every evaluation, a task id counter and a timestamped text
 * log. getEvaluationManager makes a new EngineEvaluation for type 0 and returns null for any other
 * type. startEval cancels the engine's current run, then starts it with the request's reference
 * text and core type, recording to the task's wav file under audioDir. Each engine answer is
 * logged and posted on EventBus as an RpcMsgParamsEvent that wraps the endpoint and message.
 * stopEval and cancelEval act on that single shared engine.
 */
package cn.renvalio.lib.evaluation

import android.app.Activity
import android.content.Context
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent
import cn.renvalio.commonlib.utils.DLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import speechstub.SpeechEngine
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Task ids and the evaluation managers by type; type 0 is the speech engine. Results go to the
 * page as message events on [ENDPOINT_RESULT] and [ENDPOINT_ERROR] with the task id.
 */
object EvaluationManager {
    const val ENDPOINT_RESULT = "/evaluationAudio/onResult"
    const val ENDPOINT_ERROR = "/evaluationAudio/onError"
    private const val TAG = "EvaluationManager"

    /**
     * Volatile so readers on other threads see the latest id. Only incrementTaskId writes it,
     * under a lock, so two callers never get the same id: starting from 0, the calls return 1,
     * then 2.
     */
    @Volatile
    var taskId = 0L
        private set

    val incrementTaskId: Long
        @Synchronized get() = ++taskId

    private val engine = SpeechEngine()
    private val log = StringBuilder()

    fun getEvaluationManager(evaluationType: Int = 0): EvaluationManagerInterface? =
        if (evaluationType == 0) EngineEvaluation() else null

    /** Where the recordings are kept, one "<taskId>.wav" per task. */
    @JvmStatic
    fun audioDir(context: Context): File = File(context.filesDir, "evaluation")

    private fun log(line: String) {
        DLog.i(TAG, line)
        // Locked because getLog reads the same builder, possibly while engine callbacks are
        // appending to it.
        synchronized(log) {
            log.append(SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())).append(' ').append(line).append('\n')
        }
    }

    private fun dispatch(endpoint: String, message: JSONObject) {
        val event = RpcMsgParamsEvent()
        event.jsonObject = JSONObject().put("endpoint", endpoint).put("message", message)
        EventBus.getDefault().post(event)
    }

    private class EngineEvaluation : EvaluationManagerInterface {
        private var id = 0L

        override fun startEval(rpcRequest: JsonRpcRequest, activity: Activity) {
            // Reads the current taskId without incrementing it, so the id is whatever
            // incrementTaskId last returned.
            id = taskId
            val params = rpcRequest.params ?: JSONObject()
            val config = JSONObject()
                .put("refText", params.optString("refText", params.optString("text")))
                .put("coreType", params.optString("coreType"))
            // The engine is shared, so any run still going is cancelled before this task starts.
            engine.cancel()
            log("start task $id $config")
            engine.start(config, File(audioDir(activity), "$id.wav"), object : SpeechEngine.Callback {
                override fun onResult(result: JSONObject) {
                    log("result task $id $result")
                    // The task id is sent as a string, for example {"taskId":"3","result":{...}}
                    // for task 3.
                    dispatch(ENDPOINT_RESULT, JSONObject().put("taskId", id.toString()).put("result", result))
                }

                override fun onError(code: Int, message: String?) {
                    log("error task $id $code $message")
                    dispatch(ENDPOINT_ERROR, JSONObject().put("taskId", id.toString()).put("code", code).put("message", message))
                }
            })
        }

        override fun stopEval() {
            log("stop task $id")
            engine.stop()
        }

        override fun cancelEval() {
            log("cancel task $id")
            engine.cancel()
        }

        /**
         * Returns the whole log of every task, because all evaluations share one log.
         */
        override fun getLog(): String? = synchronized(log) { log.toString() }
    }
}
