/*
 * Holds, per host name, the backup hosts that HostBackupInterceptor retries a failed request on.
 * init fetches a JSON object through HttpClient and, on success, stores each key's array in a
 * concurrent map. getBackups reads that map from any thread and gives an empty list for a host
 * with no entry, including every host before the fetch has finished.
 */
package cn.renvalio.commonlib.http;

import android.text.TextUtils;
import android.util.Log;

import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.callback.StringCallback;
import cn.renvalio.lib.network.http.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backup hosts of each host, fetched from a host list URL: {"host": ["backup", …]}. */
public class HostBackup {
    private static final HostBackup INSTANCE = new HostBackup();
    private final Map<String, List<String>> backups = new ConcurrentHashMap<>();

    public static HostBackup getInstance() {
        return INSTANCE;
    }

    public void init(String hostListUrl) {
        if (TextUtils.isEmpty(hostListUrl)) return;
        // The fetch is asynchronous, so requests sent before onSuccess runs get no backups.
        HttpClient.get(hostListUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject list = new JSONObject(response.body());
                    for (Iterator<String> it = list.keys(); it.hasNext(); ) {
                        String host = it.next();
                        // A key whose value isn't an array throws and ends the loop; the hosts
                        // stored before it stay.
                        JSONArray hosts = list.getJSONArray(host);
                        List<String> b = new ArrayList<>();
                        for (int i = 0; i < hosts.length(); i++) b.add(hosts.getString(i));
                        // put replaces an earlier list for the same host, so a second init updates
                        // hosts by key and leaves the others.
                        backups.put(host, b);
                    }
                } catch (JSONException e) {
                    Log.w("HostBackup", "bad host list", e);
                }
            }
        });
    }

    public List<String> getBackups(String host) {
        List<String> b = backups.get(host);
        // Gives the stored list itself, or the shared immutable empty list.
        return b == null ? Collections.<String>emptyList() : b;
    }
}
