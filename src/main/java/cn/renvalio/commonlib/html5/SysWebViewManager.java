/*
 * Plugs the system WebView engine in: newWebView makes a new HHSysWebview on the given context,
 * reported under NAME_SYS.
 */
package cn.renvalio.commonlib.html5;

import android.content.Context;

/**
 * The system WebView engine.
 */
public class SysWebViewManager implements IWebViewManager {
    @Override
    public IWebView newWebView(Context context) {
        return new HHSysWebview(context);
    }

    @Override
    public String name() {
        return NAME_SYS;
    }
}
