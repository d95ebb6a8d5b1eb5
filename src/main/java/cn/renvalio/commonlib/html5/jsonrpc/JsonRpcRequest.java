package cn.renvalio.commonlib.html5.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 call, page → native or native → page. A request without id is a notification
 * and gets no reply.
 */
public class JsonRpcRequest {
    public Object id;
    public String method;
    public JSONObject params = new JSONObject();

    static JsonRpcRequest parse(JSONObject json) {
        JsonRpcRequest req = new JsonRpcRequest();
        req.id = json.isNull("id") ? null : json.opt("id");
        req.method = json.optString("method");
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            req.params = params;
        }
        return req;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("jsonrpc", "2.0").put("method", method);
        if (params != null) {
            json.put("params", params);
        }
        return id == null ? json : json.put("id", id);
    }
}
