package com.zenberix.libarary.callback

/** The result of one request: denied holds what is still not granted at the end. */
fun interface RequestCallback {
    fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}
