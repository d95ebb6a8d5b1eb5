package cn.renvalio.commonlib.html5.jsonrpc;

/**
 * The error member of a JSON-RPC response.
 */
public class JsonRpcResponseError {
    public static final int METHOD_NOT_FOUND = -32601;
    public static final int INTERNAL_ERROR = -32603;

    public int code;
    public String message;
}
