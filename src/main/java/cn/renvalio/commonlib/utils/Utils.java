package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import cn.renvalio.storage.StorageModule;

/** Device, app and UI helpers used everywhere. */
public class Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicLong UNIQUE_ID = new AtomicLong(System.currentTimeMillis());

    private static Context context() {
        return StorageModule.getContext();
    }

    /** Runs r now when on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void toast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void toast(String message, int duration) {
        if (TextUtils.isEmpty(message)) return;
        runOnUiThread(() -> Toast.makeText(context(), message, duration).show());
    }

    public static String getSystemModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** A low-RAM device, or one with less than 2 GB of memory. */
    public static boolean isLowdevices() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return am.isLowRamDevice() || (info.totalMem > 0 && info.totalMem < 2L * 1024 * 1024 * 1024);
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dipToPixel(float dip) {
        return Math.round(dip * context().getResources().getDisplayMetrics().density);
    }

    public static int pixelToDip(int pixel) {
        return Math.round(pixel / context().getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The device's ANDROID_ID, else an id made once and kept for this install. */
    public static String getDeviceId(Context context) {
        Context ctx = context != null ? context : context();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) return id;
        SpUtils sp = SpUtils.pre("device_info");
        id = (String) sp.get("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.commitMode().put("device_id", id);
        }
        return id;
    }

    /** A manifest meta-data value as text, null when absent. */
    public static String getMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The distribution channel (meta-data UMENG_CHANNEL). */
    public static String getChannelName() {
        return getMetaDataValue(context(), "UMENG_CHANNEL");
    }

    /** The channel package id (meta-data CHANNEL_UUID), "" when the build has none. */
    public static String getChannelUUID() {
        String uuid = getMetaDataValue(context(), "CHANNEL_UUID");
        return uuid == null ? "" : uuid;
    }

    public static String getAppVersionName() {
        try {
            Context ctx = context();
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The signed-in user's id, null when nobody is signed in. */
    public static String getUid() {
        return SessionUtil.getUid();
    }

    public static void enableRemoteDebugging() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static String getClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    /** text with each Chinese character replaced by replacement (removed when null). */
    public static String replaceChinese(String text, String replacement) {
        if (text == null) return null;
        return text.replaceAll("[\\u4e00-\\u9fa5]", replacement == null ? "" : replacement);
    }

    /** The decoded query parameters of url; null for a null url. */
    public static Map<String, String> getSchemeQueryMap(String url) {
        if (url == null) return null;
        Map<String, String> map = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) return map;
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** Closes activity and every activity of its task below it. */
    public static void exit(Activity activity) {
        if (activity != null) activity.finishAffinity();
    }

    /** A number no other call in this process returns. */
    public static long getUniqueId() {
        return UNIQUE_ID.incrementAndGet();
    }

    /** The MIME type for the file extension of url (a path or link), "image/jpeg" when unknown. */
    public static String getMimeTypeFromUrl(String url) {
        String path = url == null ? "" : url.replaceAll("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "image/jpeg" : type;
    }

    public static String map2json(Map<String, Object> params) {
        return map2json(params, false);
    }

    /** params as a JSON object; encrypted adds "encrypt": true to tell the server its values are encrypted. */
    public static String map2json(Map<String, Object> params, boolean encrypted) {
        JSONObject json = new JSONObject(params == null ? new HashMap<>() : params);
        if (encrypted) {
            try {
                json.put("encrypt", true);
            } catch (Exception ignored) {
            }
        }
        return json.toString();
    }
}
