package com.zenberix.libarary.callback

import com.zenberix.libarary.request.ExplainScope

/** Like ExplainReasonCallback; beforeRequest tells whether the system dialog has not been shown yet. */
fun interface ExplainReasonCallbackWithBeforeParam {
    fun onExplainReason(scope: ExplainScope, deniedList: List<String>, beforeRequest: Boolean)
}
