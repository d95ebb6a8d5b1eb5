/*
 * Embeds one page's web view in a FrameLayout and wires it to the JSON-RPC bridge. init builds the
 * view once through the first registered IWebViewManager, fills the layout with it, and links a
 * new JsonRpcRouter both ways with the Injector's server and client, which the view then holds.
 * Later calls forward to that view. setActivity also hands the activity to the server and client,
 * and destroyWebView releases the view so init can build another.
 */
package cn.renvalio.commonlib.html5;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRouter;
import cn.renvalio.commonlib.utils.DLog;

/**
 * Holds the page's IWebView (made by the first IWebViewManager on a MutableContextWrapper) and its
 * JSON-RPC trio: server and client from the Injector, and the router that joins them to the page.
 */
public class WebViewWrapper extends FrameLayout {
    /**
     * Set by init and cleared by destroyWebView; the getters that check it return null (or false)
     * outside that span, while the other forwarding methods need init to have run first.
     */
    private IWebView mWebView;

    public WebViewWrapper(Context context) {
        super(context);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String url) {
        // A second init keeps the existing view and bridge, so a different url here changes
        // nothing; the url is only logged.
        if (mWebView != null) {
            return;
        }
        DLog.i("WebViewWrapper", "init for " + url);
        // Only the first registered manager is used; the MutableContextWrapper lets the view's
        // base context be swapped later without rebuilding the view.
        mWebView = IWebViewManager.interfaces.get(0).newWebView(new MutableContextWrapper(getContext()));
        // The engine's IWebView must itself be a View; it fills the wrapper in both directions.
        addView((View) mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.initSetting();

        DefaultJsonRpcServer server = Injector.getDefault().getHtml5RpcServer();
        DefaultJsonRpcClient client = Injector.getDefault().getHtml5RpcClient();
        // The router needs an android.webkit.WebView, so an engine whose view is not one fails
        // this cast.
        JsonRpcRouter router = new JsonRpcRouter((WebView) mWebView);
        // Server and client each reach the page through the router, and the router routes incoming
        // calls to the server and replies to the client; the view keeps all three so the getters
        // below read them back.
        server.setJsonRpcRouter(router);
        client.setJsonRpcRouter(router);
        router.setJsonRpcServer(server);
        router.setJsonRpcClient(client);
        mWebView.setJsonRpcRouter(router);
        mWebView.setDefaultJsonRpcServer(server);
        mWebView.setDefaultJsonRpcClient(client);
    }

    public IWebView getWebView() {
        return mWebView;
    }

    public String getWebViewUa() {
        return mWebView.getWebViewUa();
    }

    public void setCustomWebviewUA(String append) {
        mWebView.setCustomWebviewUA(append);
    }

    public Context getWebViewContext() {
        return mWebView == null ? null : mWebView.getContext();
    }

    public void setActivity(FragmentActivity activity) {
        // Server and client get the activity too; the server passes it on to each of its
        // sub-servers.
        mWebView.setActivity(activity);
        mWebView.getDefaultJsonRpcServer().setActivity(activity);
        mWebView.getDefaultJsonRpcClient().setActivity(activity);
    }

    public void setWebViewClientResPath(String scheme, String folder) {
        mWebView.setWebViewClientResPath(scheme, folder);
    }

    public void setWebViewClientListener(OnWebViewClientListener listener) {
        mWebView.setWebViewClientListener(listener);
    }

    public DefaultJsonRpcClient getDefaultJsonRpcClient() {
        return mWebView == null ? null : mWebView.getDefaultJsonRpcClient();
    }

    public DefaultJsonRpcServer getDefaultJsonRpcServer() {
        return mWebView == null ? null : mWebView.getDefaultJsonRpcServer();
    }

    public JsonRpcRouter getJsonRpcRouter() {
        return mWebView == null ? null : mWebView.getJsonRpcRouter();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public String getWebviewUrl() {
        return mWebView == null ? null : mWebView.getWebviewUrl();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroyWebView() {
        if (mWebView != null) {
            // Nulling after cleanAndDestroy lets a later init build a fresh view and bridge.
            mWebView.cleanAndDestroy();
            mWebView = null;
        }
    }
}
