/*
 * Keeps one default-network callback registered on the shared instance between startInfoCollection
 * and stopInfoCollection, and logs each gain or loss of the default network with
 * EventUtil.addEventIts, passing the state and the network's string form. Both calls are
 * synchronized, so a start and a stop from different threads cannot interleave.
 */
package cn.renvalio.commonlib.service.servicemanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.storage.StorageModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Network detection while the app is in the foreground: each network gained or lost is logged as
 * an ITS event (info/network/available|lost).
 */
public class InfoCollectionManager {
    private static final InfoCollectionManager instance = new InfoCollectionManager();
    private ConnectivityManager.NetworkCallback callback;

    public static InfoCollectionManager getInstance() {
        return instance;
    }

    public synchronized void startInfoCollection() {
        // A second start while registered does nothing, so the callback is never registered twice.
        if (callback != null) {
            return;
        }
        ConnectivityManager manager = connectivity();
        // Without an application context nothing is registered, and callback stays null so a later
        // start can try again.
        if (manager == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                report("available", network);
            }

            @Override
            public void onLost(Network network) {
                report("lost", network);
            }
        };
        manager.registerDefaultNetworkCallback(callback);
    }

    public synchronized void stopInfoCollection() {
        ConnectivityManager manager = connectivity();
        if (callback != null && manager != null) {
            manager.unregisterNetworkCallback(callback);
        }
        // Cleared even when nothing was unregistered, so the next start registers afresh and a
        // stop without a start changes nothing.
        callback = null;
    }

    private static ConnectivityManager connectivity() {
        Context context = StorageModule.getContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void report(String state, Network network) {
        Map<String, Object> map = new HashMap<>();
        map.put("network", String.valueOf(network));
        EventUtil.addEventIts("info", "network", state, map);
    }
}
