package cn.renvalio.commonlib.html5.jsonrpc;

import java.io.FileNotFoundException;

/**
 * Dispatches a request to the @RpcMethod methods of one server class; asks the wrap of the
 * superclass when none matches. false = no handler in the chain.
 */
public interface RpcWrap<T> {
    Class<T> name();

    boolean callRpc(T rpc, JsonRpcRequest req) throws FileNotFoundException;
}
