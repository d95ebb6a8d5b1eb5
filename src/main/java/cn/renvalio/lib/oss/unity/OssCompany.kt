package cn.renvalio.lib.oss.unity

/** Companies and the region whose token server each one uses. */
enum class OssCompany(val company: String, val region: OssRegion) {
    RENVALIO("renvalio", OssRegion.BJ), ZENMEREL("zenmerel", OssRegion.SG);

    companion object {
        /** "" for an unknown company. */
        @JvmStatic
        fun getHcsUrlByCompanyEnv(company: String, env: String): String {
            val c = values().firstOrNull { it.company == company } ?: return ""
            return OssRegion.getHcsUrlByRegionEnv(c.region.region, env)
        }
    }
}
