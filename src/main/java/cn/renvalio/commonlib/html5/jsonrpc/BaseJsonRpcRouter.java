package cn.renvalio.commonlib.html5.jsonrpc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.utils.nativeapimock.MockUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Carries JSON-RPC text between native and one page (WebView or Flutter). Incoming calls go to the
 * server, incoming replies to the client; outgoing text is handed to the transport on the main
 * thread, since handlers may reply from worker threads.
 */
public abstract class BaseJsonRpcRouter {
    private static final String TAG = "JsonRpcRouter";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BaseJsonRpcServer mJsonRpcServer;
    private DefaultJsonRpcClient mJsonRpcClient;
    private final Collection<String> mWebSubscribeMessages = Collections.synchronizedSet(new LinkedHashSet<>());

    public BaseJsonRpcRouter() {
    }

    /**
     * Hands one JSON-RPC message to the page; called on the main thread.
     */
    public abstract void sendRpcStringToHtml5(String rpcStr);

    public void receiveRpcString(String rpcStr) {
        JSONObject json;
        try {
            json = new JSONObject(rpcStr);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "not a JSON-RPC message: " + rpcStr);
            return;
        }
        if (json.has("method")) {
            JsonRpcRequest req = JsonRpcRequest.parse(json);
            // With the native API mock switch on, an enabled mock of the method answers instead.
            if (mJsonRpcServer != null && !(App.mockNativeApiState && MockUtil.answer(mJsonRpcServer, req))) {
                mJsonRpcServer.onReceiveCall(req);
            }
        } else if (mJsonRpcClient != null) {
            mJsonRpcClient.onReceiveResponse(JsonRpcResponse.parse(json));
        }
    }

    public void sendRequestToHtml5(JsonRpcRequest request) {
        try {
            send(request.toJson().toString());
        } catch (JSONException e) {
            Log.e(TAG, "bad request " + request.method, e);
        }
    }

    /**
     * A reply to a notification (no id) is not sent.
     */
    public void sendResponseToHtml5(JsonRpcResponse response) {
        if (response.id == null) {
            return;
        }
        try {
            send(response.toJson().toString());
        } catch (JSONException e) {
            Log.e(TAG, "bad response " + response.id, e);
        }
    }

    private void send(String rpcStr) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendRpcStringToHtml5(rpcStr);
        } else {
            MAIN.post(() -> sendRpcStringToHtml5(rpcStr));
        }
    }

    /**
     * Endpoints the page subscribed to (message.subscribe); only these get message.dispatch.
     */
    public Collection<String> getWebSubscribeMessages() {
        return mWebSubscribeMessages;
    }

    public BaseJsonRpcServer getJsonRpcServer() {
        return mJsonRpcServer;
    }

    public void setJsonRpcServer(BaseJsonRpcServer server) {
        mJsonRpcServer = server;
    }

    public DefaultJsonRpcClient getJsonRpcClient() {
        return mJsonRpcClient;
    }

    public void setJsonRpcClient(DefaultJsonRpcClient client) {
        mJsonRpcClient = client;
    }
}
