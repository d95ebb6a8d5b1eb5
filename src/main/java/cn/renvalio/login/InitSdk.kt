/*
 * Gives InitHelper the fully qualified class name of LoginRpc as the RPC server name.
 */
package cn.renvalio.login

import cn.renvalio.init.InitHelper

class InitSdk : InitHelper {
    override fun rpcServerName(): String {
        return LoginRpc::class.java.name
    }
}
