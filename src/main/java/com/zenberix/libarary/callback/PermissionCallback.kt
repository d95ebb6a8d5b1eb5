package com.zenberix.libarary.callback

/** Global listener of every request's stages (set through HHPermission.initCallback). */
interface PermissionCallback {
    fun requestStart(permissions: List<String>)
    fun checkPermission(granted: Boolean, permission: String)
    fun goSetting(permissions: List<String>)
    fun requestEnd(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}
