// Stand-in for com.smallbuer:jsbridge's BridgeTiny (not served): only the members this code calls.
// The page-to-native channel itself is own code (JsonRpcRouter, added as a JavaScript interface),
// so there is no bridge script to inject after a page load.
package com.smallbuer.jsbridge.core;

public class BridgeTiny {
    public BridgeTiny(IWebView webView) {
    }

    public void webViewLoadJs(IWebView view) {
    }
}
