/*
 * Wraps an UploadCallback so the temp file made by uploadBytes is deleted before a success or
 * failure is passed on to the inner callback, which may be null.
 */
package cn.renvalio.lib.oss

import cn.renvalio.base.log.DLog
import java.io.File

class WrapUploadCallback(private val file: File, private val uploadCallback: UploadCallback?) :
    UploadCallback {
    override fun onSuccess(filePath: String, key: String, fullUrl: String) {
        if (file.exists()) {
            // The result of the delete is only logged, and the inner callback runs even if the
            // delete fails.
            val delete = file.delete()
            DLog.d("oss-test", "onSuccess file delete $delete")
        }
        uploadCallback?.onSuccess(filePath, key, fullUrl)
    }

    override fun onFailed(code: Int, message: String, filePath: String) {
        if (file.exists()) {
            val delete = file.delete()
            DLog.d("oss-test", "onFailed file delete $delete")
        }
        uploadCallback?.onFailed(code, message, filePath)
    }
}
