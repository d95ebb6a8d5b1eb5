/*
 * Gives thread-safe increasing ids starting at 1; the count restarts with the process.
 */
package cn.renvalio.commonlib.worker

import java.util.concurrent.atomic.AtomicInteger

object NotificationIdGenerator {
    private val sCount: AtomicInteger = AtomicInteger()

    fun getUniqueId(): Int {
        return sCount.incrementAndGet()
    }
}
