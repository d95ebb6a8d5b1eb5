/*
 * Configures S3 uploads by copying the context and token URL into the base config, and creates an
 * AWSCloudStorageService that reads this object.
 */
package cn.renvalio.lib.oss.aws

import android.content.Context
import cn.renvalio.lib.network.http.model.HttpHeaders
import cn.renvalio.lib.oss.config.CloudStorageServiceConfig

/** S3 uploads with temporary keys fetched from url (sent with headers()). */
class AWSCloudStorageServiceConfig @JvmOverloads constructor(
    val mContext: Context,
    val mEnviText: String,
    val url: String,
    val headers: () -> HttpHeaders = { HttpHeaders() }
) : CloudStorageServiceConfig() {
    // Runs during construction, so the base fields are set before any service exists.
    init {
        context = mContext
        tokenUrl = url
    }

    // Creates a new service on each call.
    override fun createCloudStorageService(): AWSCloudStorageService = AWSCloudStorageService(this)
}
