package cn.renvalio.commonlib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Blank-page check of a loaded H5 page: shortly after the page finished, the WebView is drawn
 * into a small bitmap; when every pixel has the same colour the page counts as blank and is
 * logged as an ITS event with its url and the url of the page before.
 */
public class WebviewPureColorCheckManager {
    static final long CHECK_DELAY_MS = 2000;
    private static final int SAMPLE = 64;

    public void check(final View webView, final String url, final Supplier<String> lastUrl) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (webView.getWidth() > 0 && webView.getHeight() > 0 && isPureColor(webView)) {
                Map<String, Object> map = new HashMap<>();
                map.put("url", url);
                map.put("last_url", lastUrl.get());
                EventUtil.addEventIts("error", "webview", "pure_color", map);
            }
        }, CHECK_DELAY_MS);
    }

    static boolean isPureColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(SAMPLE, SAMPLE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(SAMPLE / (float) view.getWidth(), SAMPLE / (float) view.getHeight());
        view.draw(canvas);
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < SAMPLE; y++) {
            for (int x = 0; x < SAMPLE; x++) {
                if (bitmap.getPixel(x, y) != first) {
                    bitmap.recycle();
                    return false;
                }
            }
        }
        bitmap.recycle();
        return true;
    }
}
