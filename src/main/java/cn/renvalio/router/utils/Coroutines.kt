/*
 * Gives callers a fire-and-forget launcher on one process-wide IO scope.
 */
package cn.renvalio.router.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * SupervisorJob keeps one failed block from cancelling the scope and every later launch.
 */
private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** Runs the block on an IO thread. */
fun onIo(block: suspend CoroutineScope.() -> Unit): Job = ioScope.launch(block = block)
