package com.zenmerel.chinese.utils.manager

import cn.renvalio.commonlib.common.Constants
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.PackageManager
import cn.renvalio.commonlib.utils.download.ModelError
import cn.renvalio.commonlib.utils.mainh5.H5Manager
import com.zenmerel.chinese.common.UrlConstants
import java.io.File

/**
 * Pre-downloads an H5 package: asks the PKM host (UrlConstants.pKM01Url) for the package's newest version and, when
 * that version is not unpacked yet, downloads its zip, checks its hash and unpacks it to
 * Constants.FilePath.H5_FOLDER/<packageId>/<version>/, where PackageManager finds it. A failure leaves no package
 * and is reported as a ModelError (log and ITS event "pre_download").
 */
object PreDownloadManager {
    private const val TAG = "PreDownloadManager"

    /** done gets null once the package is in place, else the error (on a worker thread). */
    @JvmStatic
    @JvmOverloads
    fun requestPKMAndDownloadZip(pkgId: String, done: ((ModelError?) -> Unit)? = null) {
        val parent = File(Constants.FilePath.H5_FOLDER + pkgId)
        H5Manager.installLatest(UrlConstants.pKM01Url, pkgId, parent, object : H5Manager.PackageCallback {
            override fun wanted(version: String) = !File(parent, version).isDirectory

            override fun progress(percent: Int) {}

            override fun done(version: String?, updated: Boolean, error: ModelError?) {
                if (error != null) {
                    DLog.e(TAG, "$pkgId: ${error.code} ${error.message}")
                    EventUtil.addEventIts("error", "pre_download", pkgId, mapOf("code" to error.code, "message" to error.message))
                } else {
                    DLog.i(TAG, "$pkgId $version in place" + if (updated) " (downloaded)" else "")
                    if (updated) PackageManager.getInstance().addH5PackageIdPathsInToCache()
                }
                done?.invoke(error)
            }
        })
    }
}
