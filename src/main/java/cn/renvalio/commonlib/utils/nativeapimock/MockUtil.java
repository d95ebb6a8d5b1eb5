package cn.renvalio.commonlib.utils.nativeapimock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponseError;

/** JSON pretty-printing for the mock screens, and the mocked reply of an RPC call. */
public class MockUtil {
    private MockUtil() {
    }

    /** The JSON indented by 4; text that is not JSON comes back as it is. */
    public static String format(String json) {
        if (json == null) return "";
        try {
            Object value = new JSONTokener(json.trim()).nextValue();
            if (value instanceof JSONObject) return ((JSONObject) value).toString(4);
            if (value instanceof JSONArray) return ((JSONArray) value).toString(4);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Answers the call with the stored reply of an enabled mock of its method ("result" or "error"
     * of the stored JSON-RPC body, under the call's id); false when there is none.
     */
    public static boolean answer(BaseJsonRpcServer server, JsonRpcRequest req) {
        if (req == null || req.method == null) return false;
        MockDataBase.MockModel mock = MockDataBaseManager.getInstance().getEnabledMock(req.method);
        if (mock == null || mock.rpc == null) return false;
        JSONObject body;
        try {
            body = new JSONObject(mock.rpc);
        } catch (JSONException e) {
            return false;
        }
        JsonRpcResponse response = new JsonRpcResponse(req);
        JSONObject error = body.optJSONObject("error");
        if (error != null) {
            response.error = new JsonRpcResponseError();
            response.error.code = error.optInt("code");
            response.error.message = error.optString("message");
        } else {
            response.resultObj = body.opt("result");
        }
        server.writeResponse(response);
        return true;
    }
}
