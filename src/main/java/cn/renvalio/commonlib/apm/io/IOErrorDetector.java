package cn.renvalio.commonlib.apm.io;

import cn.renvalio.commonlib.utils.EventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the file IO errors the app meets, per kind (the exception class); saveStat reports the
 * counts since the last save as an ITS event and starts again.
 */
public class IOErrorDetector {
    private static final Map<String, Integer> errors = new HashMap<>();
    static volatile boolean enabled;

    private IOErrorDetector() {
    }

    public static void onIOError(Throwable error) {
        if (!enabled || error == null) {
            return;
        }
        synchronized (errors) {
            String kind = error.getClass().getSimpleName();
            Integer count = errors.get(kind);
            errors.put(kind, count == null ? 1 : count + 1);
        }
    }

    public static void saveStat() {
        Map<String, Object> stat;
        synchronized (errors) {
            if (errors.isEmpty()) {
                return;
            }
            stat = new HashMap<>(errors);
            errors.clear();
        }
        EventUtil.addEventIts("error", "io_apm", "io_error", stat);
    }
}
