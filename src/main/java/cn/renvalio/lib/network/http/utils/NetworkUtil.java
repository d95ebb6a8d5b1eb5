/*
 * Reports whether the device has a connected active network and what kind it is. Both public
 * methods go through active(), which gives null for a null context, a missing ConnectivityManager
 * or no active network.
 */
package cn.renvalio.lib.network.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network state, from the ConnectivityManager. */
public class NetworkUtil {
    private NetworkUtil() {
    }

    private static NetworkInfo active(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", "ethernet", "other" or "none". */
    public static String getNetworkState(Context context) {
        NetworkInfo info = active(context);
        // A network that exists but is not connected yet, for example one still connecting, also
        // counts as none.
        if (info == null || !info.isConnected()) return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return "wifi";
            case ConnectivityManager.TYPE_MOBILE: return "mobile";
            case ConnectivityManager.TYPE_ETHERNET: return "ethernet";
            // Any type outside these three, such as a VPN or Bluetooth network, gives other.
            default: return "other";
        }
    }
}
