/*
 * Configures one unity storage target (app, environment, business unit and region), with the user
 * token and HTTP headers supplied as functions rather than fixed values. createCloudStorageService
 * hands this whole config to a new UnityCloudStorageService. Equality and hashing ignore company,
 * token, headers and both boolean flags.
 */
package cn.renvalio.lib.oss.unity

import android.content.Context

import cn.renvalio.lib.network.http.model.HttpHeaders
import cn.renvalio.lib.oss.config.CloudStorageServiceConfig

data class UnityCloudStorageServiceConfig @JvmOverloads constructor(
    override var context: Context?,
    var appName: String,
    var mEnviText: String,
    var userToken: () -> String = { "" },
    var headers: () -> HttpHeaders = { HttpHeaders() },
) : CloudStorageServiceConfig() {
    var autoEnvBucket: Boolean = true
    var company: String = ""
    var region: String = ""
    var bu: String = ""
    var authUseSign = true

    override fun createCloudStorageService(): UnityCloudStorageService {
        return UnityCloudStorageService(this)
    }

    // Two configs are the same target when app, business unit, environment and region match.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnityCloudStorageServiceConfig) return false
        // Base-class state must match as well.
        if (!super.equals(other)) return false
        if (appName != other.appName) return false
        if (bu != other.bu) return false
        if (mEnviText != other.mEnviText) return false
        if (region != other.region) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mixes the same four fields as equals into the base hash, so equal configs always hash
        // equally.
        result = 31 * result + appName.hashCode()
        result = 31 * result + bu.hashCode()
        result = 31 * result + mEnviText.hashCode()
        result = 31 * result + region.hashCode()
        return result
    }
}
