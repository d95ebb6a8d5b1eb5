/*
 * Holds the settings shared by every storage upload backend and leaves building the matching
 * service to each subclass through createCloudStorageService. equals and hashCode compare by value
 * over the two timeouts, context, tokenUrl, channel and urlPrefix. accelerate takes no part in
 * either, so two configs that differ only in that flag are equal.
 */
package cn.renvalio.lib.oss.config

import android.content.Context

import cn.renvalio.lib.oss.CloudStorageService

/**
 * Describe: oss service配置基类
 */
abstract class CloudStorageServiceConfig {

    /**
     * 上下文
     */
    open var context: Context? = null

    /**
     * 远程授权URL
     */
    var tokenUrl: String? = null

    /**
     * 渠道参数(可选)
     */
    open var channel: String? = null

    /**
     * 上传文件时的url前缀配置(可选)
     */
    open var urlPrefix: String? = null

    /**
     * 是否启用加速
     */
    open var accelerate: Boolean = true

    /**
     * 连接超时时间
     */
    var connectionTimeoutMs: Int = 90

    /**
     * 回应超时时间
     */
    var readTimeoutMs: Int = 90

    /**
     * Each subclass builds its own service from this config. QCloudCloudStorageService, for
     * example, casts the config back to its own subtype.
     */
    abstract fun createCloudStorageService(): CloudStorageService

    /**
     * Compares field by field and returns false on the first field that differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloudStorageServiceConfig) return false

        if (connectionTimeoutMs != other.connectionTimeoutMs) return false
        if (readTimeoutMs != other.readTimeoutMs) return false
        if (context != other.context) return false
        if (tokenUrl != other.tokenUrl) return false
        if (channel != other.channel) return false
        if (urlPrefix != other.urlPrefix) return false

        return true
    }

    /**
     * Mixes the same fields that equals compares, so equal configs always hash alike.
     */
    override fun hashCode(): Int {
        var result = connectionTimeoutMs
        result = 31 * result + readTimeoutMs
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (tokenUrl?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (urlPrefix?.hashCode() ?: 0)
        return result
    }

}
