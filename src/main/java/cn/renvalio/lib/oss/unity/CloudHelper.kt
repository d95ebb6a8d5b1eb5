package cn.renvalio.lib.oss.unity

import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.lib.oss.UploadProgressCallback

/** Uploads with the bucket and credentials of a token reply, to one cloud. */
interface CloudHelper {
    fun uploadFile(unityBean: UnityBean, key: String, path: String, uploadCallback: UploadCallback, uploadProgressCallback: UploadProgressCallback?)

    fun cancelByPath(path: String)
}
