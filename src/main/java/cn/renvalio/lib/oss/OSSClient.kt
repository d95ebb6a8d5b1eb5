/*
 * Keeps a process-wide list of cloud storage services and an optional default service. Services
 * are looked up by exact class, by config channel or by config equality. The OrDefault lookups
 * fall back to the default, which is set separately and need not be in the list.
 * getCloudStorageServiceByConfig can create a missing service from its config and append it to the
 * list.
 */
package cn.renvalio.lib.oss

import android.app.Application
import cn.renvalio.lib.oss.config.CloudStorageServiceConfig

object OSSClient {

    @JvmStatic
    fun init(application: Application) {
        appContext = application
    }

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Application

    private var defCloudStorageService: CloudStorageService? = null

    // 所有上传服务
    private val services by lazy {
        mutableListOf<CloudStorageService>()
    }

    // 设置默认上传服务商
    @JvmStatic
    fun setDefaultCloudStorageService(service: CloudStorageService) {
        defCloudStorageService = service
    }

    @JvmStatic
    fun getDefaultCloudStorageService(): CloudStorageService? {
        return defCloudStorageService
    }

    @JvmStatic
    fun addCloudStorageService(service: CloudStorageService) {
        services.add(service)
    }

    @JvmStatic
    fun getCloudStorageService(
        cls: Class<out CloudStorageService>
    ): CloudStorageService? {
        for (service in services) {
            // This is an exact class match, so a subclass of cls is not returned.
            if (service.javaClass == cls) {
                return service
            }
        }
        return null
    }

    @JvmStatic
    fun getCloudStorageServiceOrDefault(
        cls: Class<out CloudStorageService>
    ): CloudStorageService? {
        return getCloudStorageService(cls) ?: getDefaultCloudStorageService()
    }

    @JvmStatic
    fun getCloudStorageServiceByChannel(
        channel: String
    ): CloudStorageService? {
        for (service in services) {
            // If several services share a channel, the first registered one wins.
            if (service.config.channel == channel) {
                return service
            }
        }
        return null
    }

    @JvmStatic
    fun getCloudStorageServiceByChannelOrDefault(
        channel: String
    ): CloudStorageService? {
        return getCloudStorageServiceByChannel(channel) ?: getDefaultCloudStorageService()
    }

    // 根据配置获取实例，如果不存在则创建
    @JvmStatic
    @JvmOverloads
    fun getCloudStorageServiceByConfig(
        config: CloudStorageServiceConfig,
        autoCreateAndCache: Boolean = true
    ): CloudStorageService? {
        var cloudStorageService: CloudStorageService? = null
        // The loop does not stop at a match, so if there are duplicates, the last equal config
        // wins.
        for (service in services) {
            if (service.config == config) {
                cloudStorageService = service
            }
        }
        // When autoCreateAndCache is false, a config with no match returns null.
        if (autoCreateAndCache && cloudStorageService == null) {
            cloudStorageService = config.createCloudStorageService()
            services.add(cloudStorageService)
        }
        return cloudStorageService
    }
}
