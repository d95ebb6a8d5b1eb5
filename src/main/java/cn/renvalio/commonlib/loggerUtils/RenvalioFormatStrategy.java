/*
 * Formats each log line on the caller's thread and queues its append on one daemon thread shared
 * by all instances. The line goes to the file of its own day inside the folder the builder
 * checked. Because one thread does every write, lines reach the files in the order log was called.
 * The builder is the only way to make an instance: it finds the folder through StorageModule,
 * creates it if needed, and returns null when that fails.
 */
package cn.renvalio.commonlib.loggerUtils;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.FormatStrategy;

import cn.renvalio.storage.StorageModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes each log line, "time,level,tag,message", to the disk log of the day
 * (files/renvalio_logs/yyyyMMdd.log) on one writer thread.
 */
public class RenvalioFormatStrategy implements FormatStrategy {
    /**
     * Static, so every strategy queues onto this one thread. It is a daemon, so queued writes
     * don't keep the process alive.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RenvalioDiskLog");
        thread.setDaemon(true);
        return thread;
    });
    private final String tag;
    private final File folder;

    private RenvalioFormatStrategy(String tag, File folder) {
        this.tag = tag;
        this.folder = folder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The folder of the disk logs, null before the storage module has a context. */
    public static File getLogFolder() {
        Context context = StorageModule.getContext();
        return context == null ? null : new File(context.getFilesDir(), "renvalio_logs");
    }

    /** The name of the day's log file, e.g. "20240131.log". */
    public static String getLogFileName(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time)) + ".log";
    }

    @Override
    public void log(int priority, String onceTag, String message) {
        // The time is taken here, not in the task, so a line queued just before midnight still
        // goes to the file of the day it was logged and shows that time.
        final long now = System.currentTimeMillis();
        // A new SimpleDateFormat per call, because that class isn't thread-safe and log can run on
        // any thread. Newlines become spaces so one entry stays one line; for example, INFO, tag
        // "renvalio", onceTag "net" and message "a\nb" give "<time>,INFO,renvalio-net,a b". A null
        // message prints as "null".
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now)) + ","
                + level(priority) + "," + (onceTag == null ? tag : tag + "-" + onceTag) + ","
                + String.valueOf(message).replace('\n', ' ') + "\n";
        writer.execute(() -> {
            // Opens the file in append mode, creating it if missing, and closes it after each
            // line. A failed write is reported to logcat and that line is dropped.
            try (Writer out = new FileWriter(new File(folder, getLogFileName(now)), true)) {
                out.write(line);
            } catch (IOException e) {
                Log.e("RenvalioFormatStrategy", "disk log: " + e.getMessage());
            }
        });
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "VERBOSE";
            case Log.DEBUG: return "DEBUG";
            case Log.INFO: return "INFO";
            case Log.WARN: return "WARN";
            case Log.ERROR: return "ERROR";
            // Log.ASSERT and any unknown priority both print as ASSERT.
            default: return "ASSERT";
        }
    }

    public static class Builder {
        private String tag = "renvalio";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Null when the log folder can't be made. */
        public RenvalioFormatStrategy build() {
            File folder = getLogFolder();
            // An existing folder is used as is, and mkdirs also creates missing parents.
            if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
                return null;
            }
            return new RenvalioFormatStrategy(tag, folder);
        }
    }
}
