package cn.renvalio.commonlib.html5.jsonrpc;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The WebView transport. The page sends with window.jsonrpc.postMessage(text) (this object, added
 * as a JavaScript interface); native text reaches the page as window.onJsonRpcMessage(text).
 */
public class JsonRpcRouter extends BaseJsonRpcRouter {
    public static final String JS_INTERFACE_NAME = "jsonrpc";
    public static final String JS_RECEIVER = "window.onJsonRpcMessage";

    private final WebView mWebView;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public JsonRpcRouter(WebView webView) {
        mWebView = webView;
    }

    /**
     * Called by the page on the WebView's JavaScript thread; handled on the main thread.
     */
    @JavascriptInterface
    public void postMessage(String rpcStr) {
        mMain.post(() -> receiveRpcString(rpcStr));
    }

    @Override
    public void sendRpcStringToHtml5(String rpcStr) {
        String js = JS_RECEIVER + " && " + JS_RECEIVER + "(" + JSONObject.quote(rpcStr) + ")";
        mWebView.evaluateJavascript(js, null);
    }
}
