package cn.renvalio.commonlib.utils.kotlin

import android.os.Handler
import cn.renvalio.router.utils.TaskUtil

/** The main-thread handler and the background workers, those of router's TaskUtil. */
object TaskUtils {
    @JvmStatic
    val handler: Handler get() = TaskUtil.getHandler()

    /** Runs block now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(block: Runnable) = TaskUtil.runOnUiThread(block)

    /** Runs block on the main thread after delayMs (at once from the main thread when 0). */
    @JvmStatic
    fun runOnUiThread(delayMs: Long, block: Runnable) {
        if (delayMs <= 0) TaskUtil.runOnUiThread(block) else TaskUtil.runOnUiThread(delayMs, block)
    }

    /** Runs block on a background thread. */
    @JvmStatic
    fun addWork(block: Runnable) = TaskUtil.addWork(block)
}
