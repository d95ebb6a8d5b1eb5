package cn.renvalio.lib.oss.unity

/** Token servers by region; env is online (also for an empty env), qa or sim. */
enum class OssRegion(val region: String) {
    BJ("bj"), SG("sg"), US("us");

    companion object {
        /** "" for an unknown region. */
        @JvmStatic
        fun getHcsUrlByRegionEnv(region: String, env: String): String {
            val r = values().firstOrNull { it.region == region } ?: return ""
            return "https://hcs-${r.region}-${env.ifEmpty { "online" }}.example"
        }
    }
}
