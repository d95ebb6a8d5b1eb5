/*
 * Registry of web view factories: the shared interfaces list is filled with a single
 * SysWebViewManager while the interface initializes. Each manager creates IWebView instances and
 * reports a name; haseInit lets a manager report readiness through InitLife, whose default timeout
 * is 15000 ms.
 */
package cn.renvalio.commonlib.html5;

import android.content.Context;
import android.webkit.WebView;

import cn.renvalio.commonlib.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public interface IWebViewManager {
    /**
     * Shared and mutable; it is initialized before begin$ because static fields initialize in
     * textual order.
     */
    List<IWebViewManager> interfaces = new ArrayList<>();
    String NAME_SYS = "sys";
    String NAME_X5 = "x5";

    static boolean begin$() {
        // 只注册系统 webview
        interfaces.add(new SysWebViewManager());
        return true;
    }

    /**
     * Reading interfaces triggers interface initialization, which runs begin$() once, so the list
     * already holds the system manager on first access.
     */
    static boolean begin$ = begin$();

    /**
     * 创建 webview
     */
    IWebView newWebView(Context context);

    String name();

    /**
     * The default reports ready at once and never calls initLife.
     */
    default boolean haseInit(InitLife initLife) {
        return true;
    }

    //初始化的各种东西
    interface InitLife {
        void success();

        void progress(int progress);

        //默认超时
        default long timeOut() {
            // 15 * 1000 = 15000 milliseconds.
            return 15 * 1000;
        }
    }


    /**
     * 启用远程调试
     * Device --> Inspect device
     */
    default void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            DLog.d("wdd", "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
            DLog.e("wdd", e.getMessage());
        }
    }

}
