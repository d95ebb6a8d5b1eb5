package com.zenberix.libarary

import androidx.fragment.app.FragmentActivity
import com.zenberix.libarary.request.PermissionBuilder

/** Holds the activity until the permissions to ask for are named. */
class PermissionMediator(private val activity: FragmentActivity) {
    fun permissions(vararg permissions: String): PermissionBuilder =
        PermissionBuilder(activity, LinkedHashSet(permissions.asList()))
}
