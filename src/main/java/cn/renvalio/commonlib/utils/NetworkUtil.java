/*
 * Both public checks read the active network through activeInfo. isNetworkAvailable uses the
 * app-wide context and only asks whether that network is connected. getNetworkState uses the
 * caller's context and turns the connection type into a label, and for mobile it also looks at the
 * subtype.
 */
package cn.renvalio.commonlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.renvalio.commonlib.App;

/** Network state of the device: whether it is online, and the kind of connection. */
public class NetworkUtil {
    public static final String NONE = "NONE";
    public static final String WIFI = "WIFI";
    public static final String MOBILE = "MOBILE";

    private NetworkUtil() {
    }

    /**
     * Returns false when App.appContext is null, when the connectivity service is missing, or when
     * no network is active.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo(App.appContext);
        return info != null && info.isConnected();
    }

    /** NONE, WIFI, ETHERNET, 2G, 3G, 4G, 5G, or MOBILE for another mobile kind. */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is active but not connected still counts as NONE.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            // Mobile connections are labelled by their subtype; for example, NETWORK_TYPE_LTE
            // gives "4G".
            case ConnectivityManager.TYPE_MOBILE:
                return mobileGeneration(info.getSubtype());
            // Any type not listed above is reported as MOBILE, such as Bluetooth or VPN.
            default:
                return MOBILE;
        }
    }

    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any subtype not listed, including an unknown one, falls back to MOBILE.
            default:
                return MOBILE;
        }
    }

    /**
     * Returns null for a null context or a missing connectivity service, so callers treat both
     * cases as offline.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
