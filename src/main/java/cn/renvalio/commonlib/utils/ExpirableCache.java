package cn.renvalio.commonlib.utils;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory values handed between screens and threads. An entry lives DEFAULT_EXPIRE_MS from its
 * put; an expired entry reads as absent and is dropped.
 */
public class ExpirableCache {
    public static final long DEFAULT_EXPIRE_MS = 24 * 60 * 60 * 1000L;

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static final class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    /** A null value is stored as null, replacing what the key held. */
    public static void put(String key, Object value) {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Entry> it = CACHE.values().iterator(); it.hasNext(); ) {
            if (it.next().expireAt <= now) it.remove();
        }
        CACHE.put(key, new Entry(value, now + DEFAULT_EXPIRE_MS));
    }

    public static Object get(String key) {
        return get(key, false);
    }

    /** The live value of key, or null; with removeAfterRead the entry is gone afterwards. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, boolean removeAfterRead) {
        if (key == null) return null;
        Entry entry = removeAfterRead ? CACHE.remove(key) : CACHE.get(key);
        if (entry == null) return null;
        if (entry.expireAt <= SystemClock.elapsedRealtime()) {
            CACHE.remove(key, entry);
            return null;
        }
        return (T) entry.value;
    }

    public static String getString(String key, boolean removeAfterRead) {
        Object value = get(key, removeAfterRead);
        return value == null ? null : value.toString();
    }

    public static boolean containsKey(String key) {
        return get(key, false) != null;
    }

    public static void remove(String key) {
        if (key != null) CACHE.remove(key);
    }
}
