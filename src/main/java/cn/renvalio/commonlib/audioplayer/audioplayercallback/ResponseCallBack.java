package cn.renvalio.commonlib.audioplayer.audioplayercallback;

import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse;

/** Hands a JSON-RPC response that is ready later (after downloads or processing) back to its server. */
public interface ResponseCallBack {
    void onResponseCallBack(JsonRpcResponse response);
}
