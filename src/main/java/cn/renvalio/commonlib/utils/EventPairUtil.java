package cn.renvalio.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.renvalio.logs.common.LogConfig;

/**
 * Stat events that come in pairs (in_app, then out_app). A start is remembered until its end is
 * sent; a start left open by a process that died is closed by autoMakePair on the next launch.
 */
public class EventPairUtil {
    static final Map<String, String> PAIRS = Collections.singletonMap("in_app", "out_app");
    private static final String PREFS = "event_pair";

    private EventPairUtil() {
    }

    /** Sends the end event of every pair a former run left open, with that run's session id. */
    public static void autoMakePair() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        for (Map.Entry<String, String> pair : PAIRS.entrySet()) {
            String open = prefs.getString(pair.getKey(), null);
            if (open == null) {
                continue;
            }
            prefs.edit().remove(pair.getKey()).apply();
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("auto_pair", 1);
            attrs.put("pair_sid", open);
            EventUtil.addEvent(pair.getValue(), null, null, attrs);
        }
    }

    /** Called by EventUtil for each stat event: a start opens its pair, an end closes it. */
    static void onEvent(String eventId, String sid) {
        SharedPreferences prefs = prefs();
        if (prefs == null || eventId == null) {
            return;
        }
        if (PAIRS.containsKey(eventId)) {
            prefs.edit().putString(eventId, sid == null ? "" : sid).apply();
            return;
        }
        for (Map.Entry<String, String> pair : PAIRS.entrySet()) {
            if (eventId.equals(pair.getValue())) {
                prefs.edit().remove(pair.getKey()).apply();
            }
        }
    }

    private static SharedPreferences prefs() {
        Context context = LogConfig.context;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
