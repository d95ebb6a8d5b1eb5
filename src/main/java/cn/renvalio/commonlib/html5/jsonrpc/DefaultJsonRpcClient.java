package cn.renvalio.commonlib.html5.jsonrpc;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native → page side of the bridge: pushes messages to the endpoints the page subscribed to.
 */
public class DefaultJsonRpcClient {
    private static final String TAG = "JsonRpcClient";
    public static final String METHOD_MESSAGE_DISPATCH = "message.dispatch";
    public static final String ENDPOINT_HEADER_RIGHT_BTN_CLICK = "/app/header/rightBtnClick";

    protected FragmentActivity mActivity;
    protected BaseJsonRpcRouter mRpcRouter;

    public DefaultJsonRpcClient() {
    }

    /**
     * params = {"endpoint": ..., "message": ...}; sent as message.dispatch only when the page
     * subscribed to the endpoint.
     */
    public void messageDispatch(JSONObject params) {
        String endpoint = params == null ? null : params.optString("endpoint");
        if (TextUtils.isEmpty(endpoint) || mRpcRouter == null
                || !mRpcRouter.getWebSubscribeMessages().contains(endpoint)) {
            return;
        }
        JsonRpcRequest req = new JsonRpcRequest();
        req.method = METHOD_MESSAGE_DISPATCH;
        req.params = params;
        mRpcRouter.sendRequestToHtml5(req);
    }

    /**
     * The title bar's right button was tapped; data is what the page gave with app.updateRightButton.
     */
    public void headerRightBtnClick(Object data) {
        try {
            messageDispatch(new JSONObject().put("endpoint", ENDPOINT_HEADER_RIGHT_BTN_CLICK).put("message", data));
        } catch (JSONException e) {
            Log.e(TAG, "headerRightBtnClick", e);
        }
    }

    /**
     * A reply from the page to a native → page request.
     */
    public void onReceiveResponse(JsonRpcResponse response) {
        Log.d(TAG, "page replied to " + response.id);
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public BaseJsonRpcRouter getJsonRpcRouter() {
        return mRpcRouter;
    }

    public void setJsonRpcRouter(BaseJsonRpcRouter router) {
        mRpcRouter = router;
    }
}
