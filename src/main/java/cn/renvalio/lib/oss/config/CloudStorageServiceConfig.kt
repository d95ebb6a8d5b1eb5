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
    private var context: Context? = null

    /**
     * 远程授权URL
     */
    private var tokenUrl: String? = null

    /**
     * 渠道参数(可选)
     */
    private var channel: String? = null

    /**
     * 上传文件时的url前缀配置(可选)
     */
    private var urlPrefix: String? = null

    /**
     * 是否启用加速
     */
    private var accelerate: Boolean = true

    /**
     * 连接超时时间
     */
    var connectionTimeoutMs: Int = 90

    /**
     * 回应超时时间
     */
    var readTimeoutMs: Int = 90

    /**
     * equals and hashCode read context, channel and urlPrefix through these open getters, so
     * subclass overrides take part in comparison.
     */
    open fun getContext(): Context? {
        return context
    }

    open fun setContext(context: Context?) {
        this.context = context
    }

    fun getTokenUrl(): String? {
        return tokenUrl
    }

    fun setTokenUrl(tokenUrl: String?) {
        this.tokenUrl = tokenUrl
    }

    open fun getChannel(): String? {
        return channel
    }

    open fun setChannel(channel: String?) {
        this.channel = channel
    }

    open fun getUrlPrefix(): String? {
        return urlPrefix
    }

    open fun setUrlPrefix(urlPrefix: String?) {
        this.urlPrefix = urlPrefix
    }

    open fun getAccelerate(): Boolean {
        return accelerate
    }

    open fun setAccelerate(accelerate: Boolean) {
        this.accelerate = accelerate
    }

    abstract fun createCloudStorageService(): CloudStorageService

    /**
     * accelerate is not compared, so two configs that differ only in acceleration count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloudStorageServiceConfig) return false

        if (connectionTimeoutMs != other.connectionTimeoutMs) return false
        if (readTimeoutMs != other.readTimeoutMs) return false
        if (getContext() != other.getContext()) return false
        if (tokenUrl != other.tokenUrl) return false
        if (getChannel() != other.getChannel()) return false
        if (getUrlPrefix() != other.getUrlPrefix()) return false

        return true
    }

    /**
     * Hashes exactly the fields equals compares, so equal configs always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = connectionTimeoutMs
        result = 31 * result + readTimeoutMs
        result = 31 * result + (getContext()?.hashCode() ?: 0)
        result = 31 * result + (tokenUrl?.hashCode() ?: 0)
        result = 31 * result + (getChannel()?.hashCode() ?: 0)
        result = 31 * result + (getUrlPrefix()?.hashCode() ?: 0)
        return result
    }

}
