/*
 * Background work goes to one cached pool of daemon threads, and UI work runs inline on the main
 * thread or is posted to one shared main-looper Handler.
 */
package cn.renvalio.router.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared pool of background threads, or on the main thread.
 */
public class TaskUtil {

    /**
     * Numbers the worker threads, so their names run TaskUtil-1, TaskUtil-2 and so on.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * A cached pool reuses idle threads and makes new ones on demand; daemon threads don't keep
     * the JVM alive.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskUtil-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return MAIN;
    }

    public static void addWork(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Always posted, even from the main thread, so it runs no sooner than delayMillis later.
     */
    public static void runOnUiThread(long delayMillis, Runnable runnable) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
