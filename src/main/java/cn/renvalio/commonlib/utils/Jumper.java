package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import cn.renvalio.commonlib.model.OpenMiniAppEntity;

/**
 * Routes links inside the app. http(s) urls open in an H5 page; the app's own scheme
 * renvalio-ailite:// opens a mini-app (toMiniapp, openMiniApp: params is the mini-app's JSON) or
 * brings the main screen back to its root page (toRoot, with the link's query).
 */
public class Jumper {
    private static final String TAG = "Jumper";
    public static final String SCHEME = "renvalio-ailite";
    public static final String HOST_TO_MINIAPP = "toMiniapp";
    public static final String HOST_OPEN_MINIAPP = "openMiniApp";
    public static final String HOST_TO_ROOT = "toRoot";
    /** Added by Html5OutBaseActivity when the app was already running; not a page parameter. */
    static final String APPRUN_TYPE = "apprun_type";

    private Jumper() {
    }

    public static void jumper(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            UiUtil.goHtml5Activity(activity, url, false, null);
            return;
        }
        if (!SCHEME.equals(scheme)) {
            DLog.i(TAG, "not a link of this app: " + url);
            return;
        }
        if (url.indexOf('?') < 0) {
            // Html5OutBaseActivity appends "&apprun_type=1" to links that may have no query
            url = url.replaceFirst("&", "?");
        }
        String host = host(url);
        if (HOST_TO_MINIAPP.equals(host) || HOST_OPEN_MINIAPP.equals(host)) {
            goToMiniApp(activity, getParams(url));
        } else if (HOST_TO_ROOT.equals(host)) {
            Intent intent = new Intent(activity.getPackageName() + ".MainActivity");
            intent.setPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("scheme_url", url);
            intent.putExtra("arguments", query(url));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                DLog.e(TAG, "no main screen for " + url);
            }
        } else {
            DLog.i(TAG, "unknown link: " + url);
        }
    }

    /** Opens a mini-app from its JSON: React Native when it names a module, else the H5 mini-app. */
    public static void goToMiniApp(Activity activity, String params) {
        if (!(activity instanceof FragmentActivity) || TextUtils.isEmpty(params)) {
            return;
        }
        OpenMiniAppEntity entity;
        try {
            entity = GsonUtil.parseJson(params, OpenMiniAppEntity.class);
        } catch (Exception e) {
            DLog.e(TAG, "bad mini-app params: " + e.getMessage());
            return;
        }
        if (entity == null) {
            return;
        }
        if (!TextUtils.isEmpty(entity.getModuleName())) {
            OpenReactNativeAppUtil.openReactNativeApp((FragmentActivity) activity, entity);
        } else {
            OpenMiniAppUtil.openWebview((FragmentActivity) activity, entity, null);
        }
    }

    /** A link of this app is routed here and true is returned; any other url gives false. */
    public static boolean jumpInnerIfSchema(FragmentActivity activity, String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        jumper(activity, url);
        return true;
    }

    /** Whether a link started from outside is one this app opens. */
    public static boolean checkIntoCurrentApp(String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        String host = host(url);
        return HOST_TO_MINIAPP.equals(host) || HOST_OPEN_MINIAPP.equals(host) || HOST_TO_ROOT.equals(host);
    }

    public static boolean isToRoot(String url) {
        return url != null && url.startsWith(SCHEME + "://") && HOST_TO_ROOT.equals(host(url));
    }

    /** The main H5 page with the link's query (apprun_type left out). */
    public static String getRootUrl(String url) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : query(url).entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
        }
        return Envi.getPeppaUiUrl() + query;
    }

    static String host(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#', '&'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    /**
     * The params value of a link. Links carry the JSON unencoded (pushes and decoded deep links),
     * so a value that starts with '{' runs to its last '}' even when it holds '&' or '='; an
     * encoded value is decoded.
     */
    static String getParams(String url) {
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        String query = "&" + url.substring(q + 1);
        int at = query.indexOf("&params=");
        if (at < 0) {
            return null;
        }
        String value = query.substring(at + "&params=".length());
        if (value.startsWith("{")) {
            return value.substring(0, value.lastIndexOf('}') + 1);
        }
        int amp = value.indexOf('&');
        if (amp >= 0) {
            value = value.substring(0, amp);
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** The query of a link as a map, apprun_type left out. */
    static HashMap<String, String> query(String url) {
        HashMap<String, String> map = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            if (!APPRUN_TYPE.equals(name)) {
                map.put(name, uri.getQueryParameter(name));
            }
        }
        return map;
    }
}
