/*
 * Answers whether a recording exists, first as an absolute local path, then by its file name
 * inside the evaluation audio directory kept at init.
 */
package cn.renvalio.speech

import android.content.Context
import android.net.Uri
import cn.renvalio.lib.evaluation.EvaluationManager
import cn.renvalio.router.services.SpeechEvaluationService
import java.io.File

/** The "/speech/evaluation/service" provider: looks the recording up among the evaluation's files. */
class SpeechEvaluationServiceImpl : SpeechEvaluationService {
    /**
     * Null until init runs; until then only the absolute-path check can succeed.
     */
    private var dir: File? = null

    override fun init(context: Context) {
        dir = EvaluationManager.audioDir(context)
    }

    override fun isAudioFileExist(url: String): Boolean {
        if (url.isEmpty()) return false
        val path = if (url.startsWith("file://")) Uri.parse(url).path ?: "" else url
        if (path.startsWith("/") && File(path).isFile) return true
        val name = Uri.parse(url).lastPathSegment ?: return false
        return dir?.let { File(it, name).isFile } ?: false
    }
}
