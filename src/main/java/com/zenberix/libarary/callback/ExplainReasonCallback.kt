package com.zenberix.libarary.callback

import com.zenberix.libarary.request.ExplainScope

/** Asked to explain why the denied permissions are needed, through the scope's dialog. */
fun interface ExplainReasonCallback {
    fun onExplainReason(scope: ExplainScope, deniedList: List<String>)
}
