package cn.renvalio.lib.evaluation

import cn.renvalio.init.InitHelper

class InitSdk : InitHelper {
    // The JSON-RPC sub-server of the speech evaluation, by its fully qualified class name.
    override fun rpcServerName(): String {
        return EvaluationRpcServer::class.java.name
    }
}
