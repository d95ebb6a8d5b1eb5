package com.zenberix.libarary.request

/** One step of a permission request; finish() ends the request and reports it. */
abstract class BaseTask(@JvmField protected val pb: PermissionBuilder) {

    abstract fun request()

    abstract fun requestAgain(permissions: List<String>)

    fun getExplainScope(): ExplainScope = ExplainScope(pb, this)

    fun finish() {
        pb.endRequest()
    }
}
