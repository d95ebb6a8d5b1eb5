package cn.renvalio.commonlib.utils;

import android.webkit.WebView;

/** WebView engine helpers: the system WebView is the only engine in this build. */
public class X5Util {
    private X5Util() {
    }

    public static boolean useX5() {
        return false;
    }

    public static void enableRemoteDebugging() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
