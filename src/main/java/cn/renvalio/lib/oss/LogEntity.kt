package cn.renvalio.lib.oss

/** One upload result as LogUtil.sendLog reports it. */
class LogEntity(
    var resultFlag: String?,
    var httpStatusCode: Int?,
    var statusCode: Int?,
    var bizChannel: String,
    var message: String?,
    var errorDesc: String?,
    var deltaTime: Long?,
    var packageSize: Long?,
    var startTimeStamp: Long,
    var url: String?,
    var channel: String?,
    var ext: Map<String, Any> = emptyMap()
)
