package com.zenberix.libarary

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zenberix.libarary.callback.PermissionCallback

/**
 * Entry of the permission library: HHPermission.init(activity).permissions(...).request(...).
 * The global callback set by initCallback hears every stage of every request.
 */
object HHPermission {
    @JvmStatic
    var callback: PermissionCallback? = null
        private set

    @JvmStatic
    fun init(activity: FragmentActivity): PermissionMediator = PermissionMediator(activity)

    @JvmStatic
    fun initCallback(callback: PermissionCallback?) {
        this.callback = callback
    }

    /** True when the device runs Android 13 or later and the app targets it too. */
    @JvmStatic
    fun android13(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU

    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean {
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        callback?.checkPermission(granted, permission)
        return granted
    }
}
