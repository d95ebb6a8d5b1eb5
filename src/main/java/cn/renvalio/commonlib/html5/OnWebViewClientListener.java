/*
 * Callbacks a web view client reports to its host: page start, page finish, load errors and title
 * changes, which Html5Fragment uses to drive its loading UI.
 */
package cn.renvalio.commonlib.html5;

import android.graphics.Bitmap;

public interface OnWebViewClientListener {
    void onPageStarted(IWebView webview, String url, Bitmap favicon);

    void onPageFinished(IWebView webView, String url);

    void onReceivedError(IWebView webView, int errorCode, String description, String failingUrl);

    void onReceiveTitle(String title);
}
