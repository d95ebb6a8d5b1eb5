// Stand-in for com.smallbuer:jsbridge's IWebView (not served): only the members this code calls.
package com.smallbuer.jsbridge.core;

import android.content.Context;

public interface IWebView {
    void loadUrl(String url);

    Context getContext();
}
