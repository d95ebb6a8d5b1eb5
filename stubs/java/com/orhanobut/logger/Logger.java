// Stand-in for com.orhanobut:logger (not served): the log front that hands each line to the
// adapters added. Called members only.
package com.orhanobut.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {

    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            message = (message == null ? "" : message + " : ") + android.util.Log.getStackTraceString(throwable);
        }
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }
}
