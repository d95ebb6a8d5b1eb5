package cn.renvalio.commonlib.html5.jsonrpc;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A JSON-RPC server: its @RpcMethod methods are dispatched by its _Rpc wrap (RpcUtils). Handlers
 * reply themselves, at once or later, through the helpers below and the router.
 */
public abstract class BaseJsonRpcServer {
    private static final String TAG = "JsonRpcServer";

    protected FragmentActivity mActivity;
    protected BaseJsonRpcRouter mRpcRouter;
    protected HostActivity mHostActivity;
    protected Fragment mFragment;

    public BaseJsonRpcServer() {
    }

    /**
     * The page host whose title bar the page may change.
     */
    public interface HostActivity {
        void addBackWindow(String isShow, String sign);

        void updateNavigationStatus(boolean monitorDocTitle, String titleColor, String navigationColor);

        void onUpdateTitleForJs(String title, boolean isHideTitleBar);

        void onUpdateTitleForJs(String op, String type, String text, Object data);

        void onSetMainView(ArrayList<String> arrayList);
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

    public void setHostActivity(HostActivity hostActivity) {
        mHostActivity = hostActivity;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Runs the request through this class's wrap chain; false when no method there has its name.
     */
    @SuppressWarnings("unchecked")
    protected boolean dispatch(JsonRpcRequest req) throws Exception {
        RpcWrap<BaseJsonRpcServer> wrap = (RpcWrap<BaseJsonRpcServer>) RpcUtils.find(getClass());
        return wrap != null && wrap.callRpc(this, req);
    }

    public void onReceiveCall(JsonRpcRequest req) {
        try {
            if (!dispatch(req)) {
                sendErrorResponse(req, JsonRpcResponseError.METHOD_NOT_FOUND, "Method not found: " + req.method);
            }
        } catch (Exception e) {
            Log.e(TAG, "call " + req.method + " failed", e);
            sendErrorResponse(req, JsonRpcResponseError.INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
    }

    public void writeResponse(JsonRpcResponse response) {
        if (mRpcRouter != null) {
            mRpcRouter.sendResponseToHtml5(response);
        }
    }

    public void sendNullResponse(JsonRpcRequest req) {
        writeResponse(new JsonRpcResponse(req));
    }

    public void sendJsonResultResponse(JsonRpcRequest req, JSONObject result) {
        JsonRpcResponse response = new JsonRpcResponse(req);
        response.result = result;
        writeResponse(response);
    }

    public void sendErrorResponse(JsonRpcRequest req, int code, String message) {
        JsonRpcResponse response = new JsonRpcResponse(req);
        response.error = new JsonRpcResponseError();
        response.error.code = code;
        response.error.message = message;
        writeResponse(response);
    }

    /**
     * true when this server consumed the result of an activity it started.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Adds this server's protocol versions, e.g. {"mediaCompound": "1.0"}.
     */
    public void version(JSONObject versions) {
    }
}
