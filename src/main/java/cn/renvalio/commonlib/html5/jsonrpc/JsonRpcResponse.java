/*
 * Builds replies to the page's calls and reads the page's replies to native requests.
 */
package cn.renvalio.commonlib.html5.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 reply. The result is result if set, else resultObj (any JSON value), else null;
 * an error replaces the result.
 */
public class JsonRpcResponse {
    public Object id;
    public JSONObject result;
    public Object resultObj;
    public JsonRpcResponseError error;

    /**
     * Copies the request's id, so a reply to a notification keeps a null id and the router drops
     * it; parse passes null and sets the id itself.
     */
    public JsonRpcResponse(JsonRpcRequest req) {
        if (req != null) {
            id = req.id;
        }
    }

    static JsonRpcResponse parse(JSONObject json) {
        JsonRpcResponse rsp = new JsonRpcResponse(null);
        rsp.id = json.isNull("id") ? null : json.opt("id");
        // A parsed reply carries the page's result in resultObj, never in result.
        rsp.resultObj = json.opt("result");
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            rsp.error = new JsonRpcResponseError();
            rsp.error.code = error.optInt("code");
            rsp.error.message = error.optString("message");
        }
        return rsp;
    }

    JSONObject toJson() throws JSONException {
        // A null id is written as JSON null, not left out.
        JSONObject json = new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id);
        if (error != null) {
            return json.put("error", new JSONObject().put("code", error.code).put("message", error.message));
        }
        // E.g. result {} with resultObj "1.0" sends {}; with neither set the result is JSON null.
        Object value = result != null ? result : resultObj;
        return json.put("result", value == null ? JSONObject.NULL : value);
    }
}
