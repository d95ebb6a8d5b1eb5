/*
 * Runs the request step for the builder's normal permissions. On devices where
 * HHPermission.android13 is true, it first rewrites the requested list in place. It then sorts
 * each permission into the builder's granted set or a local pending list. If some are pending, it
 * either hands them to the developer's explain-reason callback before asking, or asks the system
 * through the builder with this task as the receiver. requestAgain asks again for the union of
 * what is already granted and the given list.
 */
package com.zenberix.libarary.request

import android.Manifest
import android.content.Context
import android.util.Log
import com.zenberix.libarary.HHPermission
import com.zenberix.libarary.Permissions

class RequestNormalPermissions(permissionBuilder: PermissionBuilder) : BaseTask(permissionBuilder) {

    override fun request() {
        // The check uses the builder's activity as the Context, so the builder must have an
        // activity by the time request runs.
        var isAndroid13 = HHPermission.android13(pb.getActivity() as Context)
        if (isAndroid13) {
            if (pb.normalPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("HHPermission", "WRITE_EXTERNAL_STORAGE已被废弃，如需使用，请申请MANAGE_EXTERNAL_STORAGE")
            }
            if (pb.normalPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.e(
                    "HHPermission",
                    "READ_EXTERNAL_STORAGE已被废弃，SDK自动兼容为[READ_MEDIA_IMAGES,READ_MEDIA_VIDEO,READ_MEDIA_AUDIO]"
                )
                // Mutates pb.normalPermissions itself. One READ_EXTERNAL_STORAGE entry becomes the
                // three media permissions, so the later loop and requestNow both see the expanded
                // list.
                pb.normalPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
                pb.normalPermissions.add(Permissions.Permission13.permissionImage)
                pb.normalPermissions.add(Permissions.Permission13.permissionVideo)
                pb.normalPermissions.add(Permissions.Permission13.permissionAudio)
            }

        }

        // Collects only the permissions that are not yet granted; granted ones go straight into
        // pb.grantedPermissions.
        val requestList = ArrayList<String>()
        for (permission in pb.normalPermissions) {
            if (HHPermission.isGranted(pb.getActivity() as Context, permission)) {
                pb.grantedPermissions.add(permission)
            } else {
                requestList.add(permission)
            }
        }
        // Ends the task with no system dialog when every permission is already granted, including
        // when the list is empty.
        if (requestList.isEmpty()) {
            finish()
        } else {
            // 动态申请前，开发者想要自己接入解释说明
            if (pb.explainReasonBeforeRequest && (pb.explainReasonCallback != null
                        || pb.explainReasonCallbackWithBeforeParam != null)
            ) {
                // Clears the flag so that the explain step runs once; a later request call goes
                // straight to requestNow.
                pb.explainReasonBeforeRequest = false
                // Marks every pending permission as denied until the explain scope or a later
                // request changes them.
                pb.deniedPermissions.addAll(requestList)
                // The three-argument callback, which passes true as the before-request marker,
                // wins when both callbacks are set. The plain callback is only reached when the
                // first is null, and the outer check guarantees it is then non-null.
                pb.explainReasonCallbackWithBeforeParam?.onExplainReason(
                    getExplainScope(), requestList, true
                ) ?: pb.explainReasonCallback!!.onExplainReason(getExplainScope(), requestList)
            } else {
                // Passes the whole normalPermissions list, not just requestList, to the builder's
                // request.
                pb.requestNow(pb.normalPermissions, this)
            }
        }
    }

    override fun requestAgain(permissions: List<String>) {
        // The hash set merges already-granted permissions with the retry list and drops
        // duplicates. The set is non-empty whenever either source has an entry.
        val permissionSet: MutableSet<String> = HashSet(pb.grantedPermissions)
        permissionSet.addAll(permissions)
        if (permissionSet.isNotEmpty()) {
            pb.requestNow(permissionSet, this)
        } else {
            finish()
        }
    }
}
