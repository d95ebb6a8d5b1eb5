/*
 * Builds each event as JSON stamped with a random id, a time and device meta. It hands the event
 * to one worker thread, which stores it in the log database or, before the database exists, in an
 * in-memory list. A flush runs FLUSH_DELAY_MS after the first waiting event, or at once on the
 * BATCH-th event, inBackground or release. It reads up to MAX_SEND kept events and groups them by
 * log channel. It posts each group as one JSON array and deletes a group's rows only when its post
 * succeeds.
 */
package cn.renvalio.commonlib.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.loglib.NativeLogManager;
import cn.renvalio.logs.common.EventConstants;
import cn.renvalio.logs.common.LogConfig;
import cn.renvalio.logs.entity.ItsErrorEntity;
import cn.renvalio.logs.util.ItsDao;

/**
 * The app's event log. Stat events (addEvent*) and ITS events (addEventIts, addItsInfo*) are kept
 * in the offline log database of LogConfig (in memory until it is set up) and sent in batches on a
 * worker thread: stat events to the environment's TS host, ITS events to its ITS host. A kept
 * event is deleted once its host has taken it, so a failed upload is sent again with the next one.
 */
public class EventUtil {
    private static final String TAG = "EventUtil";
    /**
     * The value stored under the log channel key; flush groups events by it and treats an event
     * with no channel as ITS.
     */
    static final String CHANNEL_TS = "ts";
    static final String CHANNEL_ITS = "its";
    /**
     * Added to the channel's host: TS events go to host plus TS_PATH, and every other channel to
     * host plus ITS_PATH.
     */
    static final String TS_PATH = "/ts/upload";
    static final String ITS_PATH = "/its/upload";
    /** A batch is sent when this many events are waiting, else FLUSH_DELAY_MS after the first. */
    static final int BATCH = 20;
    /**
     * Counted from the event that starts a wait; later events never push the pending flush back.
     */
    static final long FLUSH_DELAY_MS = 10_000;
    /**
     * Rows read per flush; if a flush reads this many and every post succeeds, it schedules
     * another at once to drain the rest.
     */
    private static final int MAX_SEND = 200;
    /**
     * Cap on the in-memory list while no database is available; events past it are not stored,
     * though they still count toward a batch.
     */
    private static final int MAX_MEMORY = 1000;

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile EventUtil instance;
    private static volatile boolean logByEvent = true;
    /**
     * Concurrent because any thread may write it while meta reads it to build an event.
     */
    private static final Map<String, String> appExt = new ConcurrentHashMap<>();
    /**
     * Version name read once from the package manager by meta and reused after that.
     */
    private static String appVersion;
    /**
     * Set once the log database fails to open and never reset here, so dao returns null from then
     * on.
     */
    private static boolean dbFailed;

    /**
     * One daemon thread does all database work, and memory and waiting are touched only on it, so
     * they need no lock; as a daemon it does not keep the process alive.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    /** Events waiting while the log database is not set up (worker thread only). */
    private final List<ItsErrorEntity> memory = new ArrayList<>();
    /**
     * The pending flush. Guarded by this object's lock because flushSoon is called both from
     * callers' threads and from the worker.
     */
    private ScheduledFuture<?> scheduled;
    /**
     * Events added since the last flush; reaching BATCH makes the next flush immediate.
     */
    private int waiting;

    private EventUtil() {
    }

    /**
     * Creates the single instance lazily with double-checked locking, so the worker thread starts
     * only on first use.
     */
    public static EventUtil getInstance() {
        if (instance == null) {
            synchronized (EventUtil.class) {
                if (instance == null) {
                    instance = new EventUtil();
                }
            }
        }
        return instance;
    }

    /** Whether each event is also written to the debug log. */
    public static void setLogByEvent(boolean log) {
        logByEvent = log;
    }

    /** A value sent with every event from now on (in meta); null removes it. */
    public static void saveAppExt(String key, String value) {
        // Null means removal because ConcurrentHashMap does not accept null values.
        if (value == null) {
            appExt.remove(key);
        } else {
            appExt.put(key, value);
        }
    }

    public static String getAppExt(String key) {
        return appExt.get(key);
    }

    // ---- stat events ----

    public static void addEvent(String eventId, String funCode, String pageCode) {
        stat(eventId, funCode, pageCode, 0, null, null);
    }

    public static void addEvent(String eventId, String funCode, String pageCode, Map<String, ?> attrs) {
        stat(eventId, funCode, pageCode, 0, null, attrs);
    }

    public static void addEvent(String eventId, String funCode, String pageCode, int level, Map<String, ?> attrs) {
        stat(eventId, funCode, pageCode, level, null, attrs);
    }

    /** keyValues are attribute pairs: key1, value1, key2, value2, ... */
    public static void addEvent(String eventId, String funCode, String pageCode, String displayName, String... keyValues) {
        Map<String, Object> attrs = new LinkedHashMap<>();
        // Reads the pairs two at a time, in order. A trailing odd key is ignored and null
        // keyValues give empty attrs, so ("a","1","b") gives {a:"1"}.
        for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
            attrs.put(keyValues[i], keyValues[i + 1]);
        }
        stat(eventId, funCode, pageCode, 0, displayName, attrs);
    }

    public static void addEventOneKey(String eventId, String funCode, String pageCode, String key, String value) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put(key, value);
        stat(eventId, funCode, pageCode, 0, null, attrs);
    }

    // ---- ITS events ----

    public static void addEventIts(String level, String modCode, String funcCode, Map<String, ?> ext) {
        its(level, modCode, funcCode, ext);
    }

    public static void addItsInfo(String modCode, String funcCode, String resultFlag, String message) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("result_flag", resultFlag);
        ext.put(EventConstants.Stat.KEY_MESSAGE, message);
        its("info", modCode, funcCode, ext);
    }

    public static void addItsInfoOneKeyWithMessage(String modCode, String funcCode, String resultFlag, String key, String value, String message) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("result_flag", resultFlag);
        ext.put(key, value);
        ext.put(EventConstants.Stat.KEY_MESSAGE, message);
        its("info", modCode, funcCode, ext);
    }

    // ---- sending ----

    /** The app goes to the background: send what is waiting now. */
    public void inBackground() {
        // A zero delay replaces any pending delayed flush with one that runs as soon as the worker
        // is free.
        flushSoon(0);
    }

    /** The main page closes: send what is waiting now. */
    public void release() {
        flushSoon(0);
    }

    /**
     * Builds a TS-channel event. A null funCode, pageCode or displayName leaves that key out,
     * because JSONObject.put with null removes the key.
     */
    private static void stat(String eventId, String funCode, String pageCode, int level, String displayName, Map<String, ?> attrs) {
        try {
            JSONObject event = new JSONObject();
            event.put(EventConstants.Stat.KEY_LOG_CHANNEL, CHANNEL_TS);
            event.put("event_id", eventId);
            event.put(EventConstants.Stat.KEY_FUN_CODE, funCode);
            event.put(EventConstants.Stat.KEY_PAGE_CODE, pageCode);
            event.put(EventConstants.Stat.KEY_LEVEL, level);
            event.put(EventConstants.Stat.KEY_DISPLAY_NAME, displayName);
            event.put("attr", toJson(attrs));
            getInstance().add(event);
            // Pairing is told after the event is queued, with the current session id from appExt;
            // only stat events take part in in_app/out_app pairing.
            EventPairUtil.onEvent(eventId, appExt.get("event_sid"));
        } catch (Exception e) {
            // Any failure, whether from JSON or from meta, is logged and the event is dropped, so
            // callers never see an exception.
            DLog.e(TAG, "stat " + eventId + ": " + e.getMessage());
        }
    }

    private static void its(String level, String modCode, String funcCode, Map<String, ?> ext) {
        try {
            JSONObject event = new JSONObject();
            event.put(EventConstants.Stat.KEY_LOG_CHANNEL, CHANNEL_ITS);
            event.put(EventConstants.Stat.KEY_LEVEL, level);
            event.put(EventConstants.Stat.KEY_ITS_MOD_CODE, modCode);
            event.put(EventConstants.Stat.KEY_ITS_FUNC_CODE, funcCode);
            event.put(EventConstants.Stat.KEY_ITS_EXT, toJson(ext));
            getInstance().add(event);
        } catch (Exception e) {
            DLog.e(TAG, "its " + modCode + ": " + e.getMessage());
        }
    }

    /**
     * Each key becomes its string form and each value goes through JSONObject.wrap, which turns
     * maps, collections and arrays into JSON; a null map gives an empty object.
     */
    static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                try {
                    json.put(String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()));
                } catch (Exception ignored) {
                    // a value JSON cannot hold (NaN) is left out
                }
            }
        }
        return json;
    }

    /**
     * Stamps the event on the caller's thread and leaves storing it to the worker.
     */
    private void add(JSONObject event) throws Exception {
        String id = UUID.randomUUID().toString();
        // The same random id is put in the event and passed to the stored entity, so flush can
        // delete the row by it once sent.
        event.put(EventConstants.Stat.KEY_ITS_UNIQ_MSG, id);
        event.put(EventConstants.Stat.KEY_CTIME, NativeLogManager.getInstance().getServerTime());
        event.put(EventConstants.Stat.KEY_ITS_META, meta());
        if (logByEvent) {
            DLog.i(TAG, event.toString());
        }
        // The entity holds the finished JSON text, which flush parses back to build the batch.
        final ItsErrorEntity entity = new ItsErrorEntity(id, event.toString());
        worker.execute(() -> {
            ItsDao dao = dao();
            if (dao != null) {
                dao.insert(entity);
            } else if (memory.size() < MAX_MEMORY) {
                memory.add(entity);
            }
            // Counts this event and asks for a flush. With no flush pending, event 1 schedules one
            // for 10 s later and events 2 to 19 leave it in place. Event 20 reaches BATCH and
            // replaces it with an immediate flush.
            flushSoon(++waiting >= BATCH ? 0 : FLUSH_DELAY_MS);
        });
    }

    private static JSONObject meta() throws Exception {
        JSONObject meta = new JSONObject();
        Context context = LogConfig.context;
        meta.put(EventConstants.Stat.KEY_PACKAGEID, LogConfig.pkgId);
        meta.put(EventConstants.Stat.KEY_CHANNEL, LogConfig.channel);
        meta.put("cid", LogConfig.cid);
        meta.put("os", "android");
        meta.put("os_version", Build.VERSION.RELEASE);
        meta.put("model", Build.MODEL);
        if (context != null) {
            meta.put("device_id", Utils.getDeviceId(context));
            // Filled on the first event that has a context, then reused.
            if (appVersion == null) {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            meta.put("app_version", appVersion);
        }
        // appExt goes last, so an app ext key that matches one above, such as os, replaces that
        // value.
        for (Map.Entry<String, String> entry : appExt.entrySet()) {
            meta.put(entry.getKey(), entry.getValue());
        }
        return meta;
    }

    /**
     * When a flush is pending, a delayed request keeps it, so the flush time never moves later. A
     * zero delay cancels it without interrupting a running flush and schedules one now.
     */
    private synchronized void flushSoon(long delayMs) {
        if (scheduled != null) {
            if (delayMs > 0) {
                return;
            }
            scheduled.cancel(false);
        }
        scheduled = worker.schedule(this::flush, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Worker thread: sends the kept events, each channel to its host, and drops what was taken. */
    private void flush() {
        synchronized (this) {
            // Cleared first so that events arriving during this flush can schedule the next one.
            scheduled = null;
        }
        // Reset even when unsent rows remain; those go with the next flush.
        waiting = 0;
        ItsDao dao = dao();
        List<ItsErrorEntity> rows;
        if (dao != null) {
            // Once the database is up, events held in memory are moved into it before the read.
            // Without a database, the memory list itself is sent.
            for (ItsErrorEntity entity : memory) {
                dao.insert(entity);
            }
            memory.clear();
            rows = dao.query(MAX_SEND);
        } else {
            rows = new ArrayList<>(memory);
        }
        Map<String, List<ItsErrorEntity>> byChannel = new HashMap<>();
        Map<String, JSONArray> bodies = new HashMap<>();
        for (ItsErrorEntity row : rows) {
            String channel;
            JSONObject event;
            try {
                event = new JSONObject(row.msg);
                channel = event.optString(EventConstants.Stat.KEY_LOG_CHANNEL, CHANNEL_ITS);
            } catch (Exception e) {
                // A row whose text is not valid JSON can never be sent, so it is deleted rather
                // than left in place.
                drop(dao, row);
                continue;
            }
            if (!byChannel.containsKey(channel)) {
                byChannel.put(channel, new ArrayList<>());
                bodies.put(channel, new JSONArray());
            }
            byChannel.get(channel).add(row);
            bodies.get(channel).put(event);
        }
        boolean allSent = true;
        // Each channel is posted separately; if one post fails, its rows stay for the next flush
        // and the other channel's rows are still dropped when sent.
        for (Map.Entry<String, List<ItsErrorEntity>> entry : byChannel.entrySet()) {
            String url = host(entry.getKey()) + (CHANNEL_TS.equals(entry.getKey()) ? TS_PATH : ITS_PATH);
            if (post(url, bodies.get(entry.getKey()).toString())) {
                for (ItsErrorEntity row : entry.getValue()) {
                    drop(dao, row);
                }
            } else {
                allSent = false;
            }
        }
        // A full MAX_SEND read means more rows may be waiting, so another flush runs at once.
        // After a failure, the next event or background call starts the next attempt.
        if (allSent && dao != null && rows.size() == MAX_SEND) {
            flushSoon(0);
        }
    }

    /**
     * Deletes the row from the database by its id and removes it from the memory list. In memory
     * mode this is how sent events leave the list.
     */
    private void drop(ItsDao dao, ItsErrorEntity row) {
        if (dao != null) {
            dao.delete(row.uniqMsgId);
        }
        memory.remove(row);
    }

    private static boolean post(String url, String json) {
        // try-with-resources closes the response; an exception, like an unsuccessful status,
        // counts as not sent and keeps the rows.
        try (okhttp3.Response response = HttpClient.post(url).upJson(json).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            DLog.e(TAG, "upload to " + url + " failed: " + e.getMessage());
            return false;
        }
    }

    static String host(String channel) {
        // ITS goes to LogConfig's ITS host. For TS, envi 1 picks QA, 2 picks SIM and any other
        // value picks ONLINE.
        if (CHANNEL_ITS.equals(channel)) {
            return LogConfig.getItsHost();
        }
        return LogConfig.envi == 1 ? EventConstants.TsApi.QA
                : LogConfig.envi == 2 ? EventConstants.TsApi.SIM : EventConstants.TsApi.ONLINE;
    }

    /** The log database once LogConfig is set up; null before, or for good when it cannot open. */
    private static ItsDao dao() {
        // Without a context, LogConfig counts as not set up, so events wait in memory.
        if (LogConfig.context == null || dbFailed) {
            return null;
        }
        try {
            return LogConfig.getItsDatabase().dao();
        } catch (Exception e) {
            DLog.e(TAG, "log database: " + e.getMessage());
            dbFailed = true;
            return null;
        }
    }
}
