/*
 * Drives one runtime permission request. request() notifies the global callback and starts the
 * RequestNormalPermissions task, and requestNow asks the system. Each system answer updates the
 * granted and denied sets, then either goes to an explain callback or ends the request. The
 * explain dialog's positive button comes back through askAgain, which asks again or opens the app
 * settings, and endRequest reports the result. Each system dialog and settings screen is started
 * through a one-shot launcher registered on the activity's result registry.
 */
package com.zenberix.libarary.request

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.zenberix.libarary.HHPermission
import com.zenberix.libarary.callback.ExplainReasonCallback
import com.zenberix.libarary.callback.ExplainReasonCallbackWithBeforeParam
import com.zenberix.libarary.callback.RequestCallback
import java.util.concurrent.atomic.AtomicInteger

/**
 * One permission request: collects the options, runs the task chain (RequestNormalPermissions)
 * and asks the system through the activity's result registry.
 */
class PermissionBuilder(private val activity: FragmentActivity, val normalPermissions: MutableSet<String>) {
    /**
     * Insertion-ordered; requestNow moves each answered permission into one of the two sets and
     * out of the other.
     */
    val grantedPermissions: MutableSet<String> = LinkedHashSet()
    val deniedPermissions: MutableSet<String> = LinkedHashSet()
    var explainReasonBeforeRequest = false
    var explainReasonCallback: ExplainReasonCallback? = null
    var explainReasonCallbackWithBeforeParam: ExplainReasonCallbackWithBeforeParam? = null
    private var requestCallback: RequestCallback? = null
    /**
     * Set once the system has been asked. Before that, askAgain always asks again rather than
     * opening settings, because shouldShowRequestPermissionRationale is false for a permission
     * never requested.
     */
    private var askedSystem = false

    fun getActivity(): FragmentActivity? = activity

    /**
     * When both kinds of explain callback are set, requestNow uses the one with beforeRequest.
     */
    fun onExplainRequestReason(callback: ExplainReasonCallback): PermissionBuilder {
        explainReasonCallback = callback
        return this
    }

    fun onExplainRequestReason(callback: ExplainReasonCallbackWithBeforeParam): PermissionBuilder {
        explainReasonCallbackWithBeforeParam = callback
        return this
    }

    /**
     * The request's own callback is stored before the task starts, so endRequest can reach it
     * however soon the task finishes.
     */
    fun request(callback: RequestCallback?) {
        requestCallback = callback
        HHPermission.callback?.requestStart(ArrayList(normalPermissions))
        RequestNormalPermissions(this).request()
    }

    /** Asks the system for the permissions; the answer goes to the task (explain or finish). */
    fun requestNow(permissions: Set<String>, task: BaseTask) {
        askedSystem = true
        // The result maps each permission asked for to whether it was granted.
        launch(ActivityResultContracts.RequestMultiplePermissions(), permissions.toTypedArray()) { result ->
            for ((permission, granted) in result) {
                if (granted) {
                    grantedPermissions.add(permission)
                    deniedPermissions.remove(permission)
                } else {
                    grantedPermissions.remove(permission)
                    deniedPermissions.add(permission)
                }
            }
            // Holds every denial so far, not only this round's: CAMERA denied earlier and MIC
            // granted now still gives [CAMERA].
            val denied = ArrayList(deniedPermissions)
            // Any denial hands the decision to an explain callback if one is set; otherwise the
            // request ends.
            if (denied.isNotEmpty() && (explainReasonCallbackWithBeforeParam != null || explainReasonCallback != null)) {
                val scope = task.getExplainScope()
                // beforeRequest is false because the system dialog was just shown. If only the
                // plain callback is set, the elvis falls through to it, and the check above makes
                // the !! hold.
                explainReasonCallbackWithBeforeParam?.onExplainReason(scope, denied, false)
                    ?: explainReasonCallback!!.onExplainReason(scope, denied)
            } else {
                task.finish()
            }
        }
    }

    /** The explain dialog's positive answer: ask again, or send the user to the app settings. */
    internal fun askAgain(permissions: List<String>, task: BaseTask) {
        // Asks again when the system has not been asked yet, or when it would still show its
        // dialog for at least one permission. Once it refuses them all, for example after "don't
        // ask again", only the settings screen can grant them.
        val canAsk = !askedSystem || permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (canAsk) {
            task.requestAgain(permissions)
            return
        }
        HHPermission.callback?.goSetting(ArrayList(permissions))
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        // Whatever the settings screen returns, the permissions are asked again so their new state
        // is read.
        launch(ActivityResultContracts.StartActivityForResult(), intent) { task.requestAgain(permissions) }
    }

    internal fun endRequest() {
        val granted = ArrayList(grantedPermissions)
        // Denied minus granted, so a permission found in both sets counts as granted.
        val denied = ArrayList(deniedPermissions.filter { it !in grantedPermissions })
        // An empty denied list means allGranted, even for a request that named no permissions.
        val allGranted = denied.isEmpty()
        // The global callback hears the end before the request's own callback does.
        HHPermission.callback?.requestEnd(allGranted, granted, denied)
        requestCallback?.onResult(allGranted, granted, denied)
    }

    private fun <I, O> launch(contract: androidx.activity.result.contract.ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit) {
        var launcher: ActivityResultLauncher<I>? = null
        // A fresh key for each launch keeps launchers apart. Registering on the registry directly,
        // with no lifecycle owner, works even after the activity has started.
        launcher = activity.activityResultRegistry.register("hh_permission_" + SEQ.incrementAndGet(), contract) {
            // Unregisters on the first result, so each launcher serves exactly one launch.
            launcher?.unregister()
            onResult(it)
        }
        // Runs after register has assigned launcher, so the callback sees it non-null.
        launcher.launch(input)
    }

    private companion object {
        /**
         * Shared by all builders, so keys from different requests differ.
         */
        val SEQ = AtomicInteger()
    }
}
