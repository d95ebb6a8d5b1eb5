/*
 * Holds the page callbacks shared by the web view engines. The lifecycle and title callbacks only
 * forward to an optional listener. shouldOverrideUrlLoading decides which navigations stay inside
 * the view. shouldInterceptRequest turns certain urls into local file paths and streams the files
 * back through the view's makeResponse; the offline mapping applies only after setResPath has been
 * given a non-empty scheme and folder.
 */
package cn.renvalio.commonlib.html5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;

import cn.renvalio.commonlib.utils.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Engine-neutral page callbacks: relays them to the OnWebViewClientListener, serves local files
 * (offline package under the res scheme, and the peppa://video and app/upload_image paths that
 * the media methods hand to the page) and opens non-web links in other apps.
 */
public class CommonWebViewClient {
    private static final String TAG = "CommonWebViewClient";
    static final String VIDEO_PREFIX = "peppa://video";
    /**
     * The mark may appear anywhere in the url, and the rest after its first occurrence becomes the
     * path; for example, a url ending in app/upload_image/storage/p.jpg maps to /storage/p.jpg.
     */
    static final String UPLOAD_IMAGE_MARK = "app/upload_image";

    /**
     * Stays null until it is set; until then the relaying callbacks do nothing.
     */
    private OnWebViewClientListener mListener;
    private String mScheme;
    private String mCacheFolder;

    public CommonWebViewClient() {
    }

    public void setOnWebViewClientListener(OnWebViewClientListener listener) {
        mListener = listener;
    }

    /**
     * Urls starting with scheme are served from files under cacheFolder.
     */
    public void setResPath(String scheme, String cacheFolder) {
        mScheme = scheme;
        mCacheFolder = cacheFolder;
    }

    public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
        if (mListener != null) {
            mListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void onReceiveTitle(String title) {
        if (mListener != null) {
            mListener.onReceiveTitle(title);
        }
    }

    public void onPageStarted(IWebView view, String url, Bitmap favicon) {
        if (mListener != null) {
            mListener.onPageStarted(view, url, favicon);
        }
    }

    public void onPageFinished(IWebView view, String url) {
        if (mListener != null) {
            mListener.onPageFinished(view, url);
        }
    }

    /**
     * Web pages load in the view; any other scheme (tel:, an app's own scheme...) is handed to
     * the system.
     */
    public boolean shouldOverrideUrlLoading(IWebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // Relative urls (no scheme) and web-type schemes stay in the view. The "http" prefix test
        // also covers https.
        if (scheme == null || scheme.startsWith("http") || scheme.equals("file") || scheme.equals("about")
                || scheme.equals("javascript") || scheme.equals("data")) {
            return false;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is required when the view's context is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            DLog.e(TAG, "no app for " + url);
        }
        // Returns true even when no app could open the url, so the view never tries to load a
        // non-web scheme itself.
        return true;
    }

    public IWebResourceResponse shouldInterceptRequest(IWebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String path = null;
        // The checks run in this order, so a video or upload-image url never reaches the offline
        // mapping, even if it starts with the offline scheme.
        if (url.startsWith(VIDEO_PREFIX)) {
            path = url.substring(VIDEO_PREFIX.length());
        } else if (url.contains(UPLOAD_IMAGE_MARK)) {
            path = url.substring(url.indexOf(UPLOAD_IMAGE_MARK) + UPLOAD_IMAGE_MARK.length());
        } else if (!TextUtils.isEmpty(mScheme) && !TextUtils.isEmpty(mCacheFolder) && url.startsWith(mScheme)) {
            path = new File(mCacheFolder, Uri.parse(url.substring(mScheme.length())).getPath()).getPath();
        }
        if (path == null) {
            return null;
        }
        // The query or fragment is stripped again here, because the first two branches keep it,
        // and then the path is percent-decoded.
        File file = new File(Uri.decode(path.split("[?#]")[0]));
        try {
            // The MIME type comes from the file's extension; an unknown extension is served as
            // application/octet-stream.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            return view.makeResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            DLog.e(TAG, "no local file " + file);
            // A missing file gives null, meaning there is no local response for the request.
            return null;
        }
    }

    public void onLoadResource(IWebView view, String url) {
    }
}
