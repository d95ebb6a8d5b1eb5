/*
 * Resolves hostnames with OkHttp's system Dns and keeps each answer in a static concurrent map
 * keyed by hostname. Later calls reuse a cached answer until it is older than TTL_MS.
 */
package cn.renvalio.commonlib.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/** The app's DNS: system lookups kept for a minute; stop() drops them. */
public class DnsUtils {
    private static final long TTL_MS = 60_000;
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static final class Entry {
        final List<InetAddress> addresses;
        /**
         * Stamped when the entry is built, which is right after the system lookup returns.
         */
        final long time = System.currentTimeMillis();

        Entry(List<InetAddress> addresses) {
            this.addresses = addresses;
        }
    }

    private DnsUtils() {
    }

    public static List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Entry e = CACHE.get(hostname);
        // The entry is reused while it is younger than 60,000 ms. For example, a host resolved at
        // t=0 is served from the cache at 59,999 ms and resolved again at 60,000 ms.
        if (e != null && System.currentTimeMillis() - e.time < TTL_MS) return e.addresses;
        // A failed lookup throws here before put, so failures are never cached and an expired
        // entry stays in the map.
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        CACHE.put(hostname, new Entry(addresses));
        return addresses;
    }

    public static void stop() {
        CACHE.clear();
    }
}
