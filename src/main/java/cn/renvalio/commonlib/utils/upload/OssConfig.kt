/*
 * Groups three nullable upload settings: bu, appName and region.
 */
package cn.renvalio.commonlib.utils.upload

data class OssConfig(
    val bu: String?,
    val appName: String?,
    val region: String?,
)
