package cn.renvalio.commonlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import cn.renvalio.storage.StorageModule;

/**
 * Preloads the WebView engine once the main thread is idle (not on low-RAM devices), so the first
 * H5 page opens faster; destroyWebviewCache drops that WebView and the cached page files, e.g.
 * after the H5 package was updated.
 */
public class WebviewManager {
    private static final WebviewManager instance = new WebviewManager();
    private WebView preloaded;

    public static WebviewManager getInstance() {
        return instance;
    }

    public void initPreLoadWebviewParams() {
        final Context context = StorageModule.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.isLowRamDevice()) {
            return;
        }
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            if (preloaded == null) {
                preloaded = new WebView(context);
            }
            return false;
        });
    }

    public void destroyWebviewCache() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (preloaded != null) {
                preloaded.clearCache(true);
                preloaded.destroy();
                preloaded = null;
            }
        });
    }
}
