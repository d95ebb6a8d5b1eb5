/*
 * Registers one callback on the default network, on Android N and up. Each onAvailable or onLost
 * becomes an "info" "network_change" event carrying the state and NetworkUtil's current network
 * status. register may be called many times; the flag, checked under the lock, makes only the
 * first successful call register.
 */
package cn.renvalio.commonlib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.lib.network.http.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/** Watches the default network and logs each change as a "network_change" event. */
public class NetworkEventUtil {
    private static final NetworkEventUtil INSTANCE = new NetworkEventUtil();
    private boolean registered;

    public static NetworkEventUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 24 nothing is watched. The flag stays false in every early return, so a later
        // call on a newer device, or with a service, can still register.
        if (registered || cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        // The callback holds the application context, not the caller's, since it stays registered
        // for the life of the process.
        Context app = context.getApplicationContext();
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                changed(app, "available");
            }

            @Override
            public void onLost(Network network) {
                changed(app, "lost");
            }
        });
        registered = true;
    }

    private void changed(Context context, String state) {
        Map<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("network_status", NetworkUtil.getNetworkState(context));
        EventUtil.addEventIts("info", "net", "network_change", map);
    }
}
