package com.zenmerel.chinese.html5

import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient

/**
 * The app's native → page client; the library's dispatch rules apply as they are.
 */
class HHJsonRpcClient : DefaultJsonRpcClient()
