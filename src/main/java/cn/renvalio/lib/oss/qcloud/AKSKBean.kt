package cn.renvalio.lib.oss.qcloud

import cn.renvalio.lib.oss.aws.joinAsUrl as join

/** Temporary COS keys and bucket from the AKSK endpoint; expiration is UTC "yyyy-MM-dd'T'HH:mm:ss". */
data class AKSKBean(
    var currentTime: Long = 0,
    val durationSeconds: Int = 0,
    val cdnUrl: String? = null,
    val region: String = "",
    val bucketName: String = "",
    val tmpSecretId: String = "",
    val tmpSecretKey: String = "",
    val sessionToken: String = "",
    val expiration: String = ""
)

/** Joins a URL prefix and a key with exactly one "/" between them. */
fun joinAsUrl(prefix: String?, key: String): String = prefix join key
