/*
 * Puts the system WebView behind the IWebView interface. The constructor installs an
 * Html5SysWebViewClient, which carries the CommonWebViewClient, and a chrome client for file
 * inputs. setJsonRpcRouter exposes the router to page scripts, and makeResponse wraps local
 * streams as platform responses. File inputs open a picker only after setActivity, and only if
 * that activity passes its results to onActivityResult. cleanAndDestroy stops loading, drops the
 * script interface and clients, detaches the view and then destroys it.
 */
package cn.renvalio.commonlib.html5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRouter;
import cn.renvalio.commonlib.utils.SysWebViewUtil;

import com.smallbuer.jsbridge.core.BridgeTiny;

import java.io.InputStream;
import java.util.Map;

/**
 * The system WebView as an IWebView. Its JsonRpcRouter is the page's JavaScript interface; file
 * inputs open a picker on the activity, whose result comes back through onActivityResult.
 */
@SuppressLint("ViewConstructor")
public class HHSysWebview extends WebView implements IWebView {
    /**
     * The same code is used to start the picker and to recognise its result, so the hosting
     * activity's other request codes must use different values.
     */
    static final int REQUEST_FILE_CHOOSER = 10086;

    private final Html5SysWebViewClient mWebViewClient;
    private final BridgeTiny mBridgeTiny;
    private JsonRpcRouter mJsonRpcRouter;
    private DefaultJsonRpcServer mJsonRpcServer;
    private DefaultJsonRpcClient mJsonRpcClient;
    private Activity mActivity;
    /**
     * Set while a picker is open and cleared once its result arrives, so at most one is pending at
     * a time.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public HHSysWebview(Context context) {
        super(context);
        mBridgeTiny = new BridgeTiny(this);
        mWebViewClient = new Html5SysWebViewClient(this);
        setWebViewClient(mWebViewClient);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (mActivity == null) {
                    // Returning false reports that no chooser was shown, so the callback is not
                    // kept.
                    return false;
                }
                if (mFilePathCallback != null) {
                    // A still-pending earlier request is answered with null, which cancels it,
                    // before it is replaced.
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = callback;
                mActivity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
    }

    @Override
    public void initSetting() {
        SysWebViewUtil.enableHtml5(this);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void setJsonRpcRouter(JsonRpcRouter jsonRpcRouter) {
        mJsonRpcRouter = jsonRpcRouter;
        // Page scripts reach the router's exposed methods under the name JS_INTERFACE_NAME.
        addJavascriptInterface(jsonRpcRouter, JsonRpcRouter.JS_INTERFACE_NAME);
    }

    @Override
    public JsonRpcRouter getJsonRpcRouter() {
        return mJsonRpcRouter;
    }

    @Override
    public void setDefaultJsonRpcClient(DefaultJsonRpcClient defaultJsonRpcClient) {
        mJsonRpcClient = defaultJsonRpcClient;
    }

    @Override
    public void setDefaultJsonRpcServer(DefaultJsonRpcServer defaultJsonRpcServer) {
        mJsonRpcServer = defaultJsonRpcServer;
    }

    @Override
    public DefaultJsonRpcClient getDefaultJsonRpcClient() {
        return mJsonRpcClient;
    }

    @Override
    public DefaultJsonRpcServer getDefaultJsonRpcServer() {
        return mJsonRpcServer;
    }

    @Override
    public void setWebViewClientListener(OnWebViewClientListener onWebViewClientListener) {
        // The listener is stored on the CommonWebViewClient inside the system client, which relays
        // page events to it.
        mWebViewClient.commonWebViewClient.setOnWebViewClientListener(onWebViewClientListener);
    }

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        getSettings().setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public String getWebviewUrl() {
        return getUrl();
    }

    @Override
    public String getWebViewUa() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            // parseResult turns the picker's result code and intent into uris, or into null on
            // cancel. Clearing the field afterwards lets the next chooser start fresh.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }

    @Override
    public boolean onBack() {
        // true means the view used the back press for its own history; false leaves it to the
        // caller.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void removeClients() {
        // A plain client replaces this view's own client, and the chrome client is removed, so
        // page events and file choosers no longer reach the listener or the activity.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(null);
    }

    @Override
    public BridgeTiny getBridgeTiny() {
        return mBridgeTiny;
    }

    @Override
    public void cleanAndDestroy() {
        stopLoading();
        // The interface is removed before destroy, so no script call reaches the router during
        // teardown.
        removeJavascriptInterface(JsonRpcRouter.JS_INTERFACE_NAME);
        removeClients();
        // The view is removed from its parent before destroy() so that it is no longer attached to
        // a window when it is destroyed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    @Override
    public void setWebViewClientResPath(String scheme, String chacheFolder) {
        mWebViewClient.setResPath(scheme, chacheFolder);
    }

    @Override
    public void setCustomWebviewUA(String appendstr) {
        // Appends to the current string, so each call adds appendstr again; calling twice appends
        // it twice.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + appendstr);
    }

    @Override
    public IWebResourceResponse makeResponse(String mimeType, String encoding, InputStream data) {
        return new SysResponse(mimeType, encoding, data);
    }

    @Override
    public IWebResourceResponse makeResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                                             Map<String, String> responseHeaders, InputStream data) {
        return new SysResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    /**
     * Extends the platform response type so the system WebView can take it directly, while the
     * engine-neutral code sees it as an IWebResourceResponse.
     */
    static class SysResponse extends WebResourceResponse implements IWebResourceResponse {
        SysResponse(String mimeType, String encoding, InputStream data) {
            super(mimeType, encoding, data);
        }

        SysResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                    Map<String, String> responseHeaders, InputStream data) {
            super(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
        }
    }
}
