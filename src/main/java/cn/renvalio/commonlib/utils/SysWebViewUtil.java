/*
 * Configures Android's system WebView. enableHtml5 turns on JavaScript, DOM storage and databases,
 * fixes the text size, and appends app, device and injected markers to the user agent.
 * configLongClick opens an image dialog when an image is long-pressed. enableWebviewDebug turns on
 * remote debugging for every WebView in the process.
 */
package cn.renvalio.commonlib.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.common.Injector;

/**
 * 系统浏览器接入
 */
public final class SysWebViewUtil {

    private SysWebViewUtil() {
    }

    /**
     * 使系统浏览器支持html5
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public static void enableHtml5(WebView wv) {
        DLog.i("system", "Set to use syswebview setting");
        WebSettings settings = wv.getSettings();
        // 可以支持html5
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        // The database directory is the package's private data path plus localstorage/.
        String dir = "/data/data/" + App.appContext.getPackageName() + "/localstorage/";
        settings.setDatabasePath(dir);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setSupportZoom(false);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDefaultFontSize(14);
        // Text zoom 100 stops page text from following the system font scale.
        settings.setTextZoom(100);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The default user agent is kept and space-separated tokens are appended: environment,
        // device model, and deviceId only once PrivacyPolicyUtil.isAgree() is true. The Injector
        // string is appended with no space in front, so it must bring its own leading space.
        String userAgent = settings.getUserAgentString();
        userAgent += " renvalio-app-env/" + Envi.getEnviText();
        userAgent += " systemName/Android machine/" + Utils.getSystemModel();
        if (PrivacyPolicyUtil.isAgree()) {
            userAgent += " deviceId/" + App.getAppDeviceId();
        }
        String userAgentAdd = Injector.getDefault().getUA();
        if (!TextUtils.isEmpty(userAgentAdd)) {
            userAgent += userAgentAdd;
        }
        settings.setUserAgentString(userAgent);
        settings.setMediaPlaybackRequiresUserGesture(Injector.getDefault().getMediaPlaybackRequiresUserGesture());
    }


    //开启 debug 以支持刷新
    public static void enableWebviewDebug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void configLongClick(final WebView wv) {
        //监听图片长按事件方案1
        wv.setOnLongClickListener(view -> {
            //监听图片长按事件方案
            final WebView.HitTestResult hitTestResult = wv.getHitTestResult();
            DLog.d("HitTestResult", hitTestResult.getType() + "," + hitTestResult.getExtra());
            //如果是图片类型或者是带有图片链接的类型
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 弹出保存图片的对话框
                String extra = hitTestResult.getExtra();
                UiUtil.showImageHitDialog(wv.getContext(), extra);
            }
            // Returning true consumes every long click, so the default long-press handling, such
            // as text selection, never runs, even when the press is not on an image.
            return true;
        });
    }
}
