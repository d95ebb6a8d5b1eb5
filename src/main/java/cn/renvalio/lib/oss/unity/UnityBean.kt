package cn.renvalio.lib.oss.unity

/** Token server reply: code 0 with the bucket and temporary credentials; currentTime is set locally on receipt. */
class UnityBean {
    var code: Int = -1
    var msg: String? = null
    var currentTime: Long = 0
    lateinit var bucketInfo: BucketInfo
    lateinit var credentials: Credentials
}
