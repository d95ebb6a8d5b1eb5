package com.zenberix.libarary.request

import android.app.AlertDialog

/** Lets an explain callback show why permissions are needed; the answer goes back to the task. */
class ExplainScope(private val pb: PermissionBuilder, private val task: BaseTask) {

    /**
     * Positive asks again (or opens the app settings when the system won't ask any more);
     * negative, or a missing activity, ends the request with what is granted so far.
     */
    @JvmOverloads
    fun showRequestReasonDialog(permissions: List<String>, message: String, positiveText: String, negativeText: String? = null) {
        val activity = pb.getActivity()
        if (activity == null || activity.isFinishing) {
            task.finish()
            return
        }
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> pb.askAgain(permissions, task) }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText) { _, _ -> task.finish() }
        }
        builder.show()
    }
}
