/*
 * Adapts the system WebView callbacks to a CommonWebViewClient that holds the shared page logic,
 * casting each WebView to HHSysWebview on the way. A page finish first injects the bridge script
 * through the web view's BridgeTiny and then notifies the common client. URL overriding and
 * request interception fall back to the default WebViewClient behavior when the common client
 * declines.
 */
package cn.renvalio.commonlib.html5;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renvalio.commonlib.utils.DLog;

public class Html5SysWebViewClient extends WebViewClient {
    public static final String TAG = "Html5SysWebViewClient";
    public final CommonWebViewClient commonWebViewClient;
    /**
     * Used only to reach the bridge when a page finishes.
     */
    private final HHSysWebview mWebView;

    public Html5SysWebViewClient(HHSysWebview webView) {
        this.mWebView = webView;
        commonWebViewClient = new CommonWebViewClient();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DLog.e(TAG, "webview receive error: " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
        commonWebViewClient.onReceivedError((HHSysWebview) view, errorCode, description, failingUrl);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        WebBackForwardList list = view.copyBackForwardList();
        if (list != null) {
            WebHistoryItem currentItem = list.getCurrentItem();
            if (currentItem != null)
                commonWebViewClient.onReceiveTitle(currentItem.getTitle());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        commonWebViewClient.onPageStarted((HHSysWebview) view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DLog.i(TAG, "onPageFinished：" + view.getTitle());
        //加载js
        mWebView.getBridgeTiny().webViewLoadJs((com.smallbuer.jsbridge.core.IWebView) view);
        commonWebViewClient.onPageFinished((HHSysWebview) view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A true result from the common client means it handled the URL; otherwise the default
        // decision applies.
        return commonWebViewClient.shouldOverrideUrlLoading((HHSysWebview) view, url) ? true : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        IWebResourceResponse webResourceResponse = commonWebViewClient.shouldInterceptRequest((HHSysWebview) view, request);
        // The cast succeeds only if the common client's response object is a WebResourceResponse;
        // null falls back to the default loading.
        return webResourceResponse != null ? (WebResourceResponse) webResourceResponse : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        commonWebViewClient.onLoadResource((HHSysWebview) view, url);
        super.onLoadResource(view, url);
    }

    /**
     * Forwards the local resource scheme and cache folder used when intercepting requests.
     */
    public void setResPath(String scheme, String cacheFolder) {
        commonWebViewClient.setResPath(scheme, cacheFolder);
    }
}
