/*
 * Gives InitHelper AlbumRpcServer's class name as this module's RPC server name.
 */
package cn.renvalio.lib.album

import cn.renvalio.init.InitHelper

class InitSdk: InitHelper {
    override fun rpcServerName(): String {
        return AlbumRpcServer::class.java.name
    }
}
