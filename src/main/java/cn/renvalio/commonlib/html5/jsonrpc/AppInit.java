package cn.renvalio.commonlib.html5.jsonrpc;

import cn.renvalio.init.InitHelper;

/**
 * Start-up hook of the JSON-RPC courseware compatibility; it has nothing to start and names no
 * sub-server, so every hook keeps its default.
 */
public class AppInit implements InitHelper {
}
