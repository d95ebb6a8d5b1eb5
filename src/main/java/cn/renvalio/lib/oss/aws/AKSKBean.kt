package cn.renvalio.lib.oss.aws

/** Temporary S3 keys and bucket from the AKSK endpoint; currentTime is set locally on receipt. */
data class AKSKBean(
    var currentTime: Long = 0,
    val durationSeconds: Int = 0,
    val cdnUrl: String? = null,
    val region: String = "",
    val bucketName: String = "",
    val accessKeyId: String? = null,
    val secretAccessKey: String? = null,
    val sessionToken: String? = null
)

/** Joins a URL prefix and a key with exactly one "/" between them; a missing prefix gives the key. */
infix fun String?.joinAsUrl(key: String): String =
    if (isNullOrEmpty()) key else trimEnd('/') + "/" + key.trimStart('/')
