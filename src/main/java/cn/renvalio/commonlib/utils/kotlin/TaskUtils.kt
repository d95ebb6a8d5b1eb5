package cn.renvalio.commonlib.utils.kotlin

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The main-thread handler and a pool of background workers. */
object TaskUtils {
    @JvmStatic
    val handler: Handler = Handler(Looper.getMainLooper())

    private val count = AtomicInteger()
    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "TaskUtils-" + count.incrementAndGet()).apply { isDaemon = true }
    }

    /** Runs block now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(block: Runnable) = runOnUiThread(0, block)

    /** Runs block on the main thread after delayMs (at once from the main thread when 0). */
    @JvmStatic
    fun runOnUiThread(delayMs: Long, block: Runnable) {
        if (delayMs <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            block.run()
        } else {
            handler.postDelayed(block, delayMs)
        }
    }

    /** Runs block on a background thread. */
    @JvmStatic
    fun addWork(block: Runnable) {
        executor.execute(block)
    }
}
