/*
 * FLog's write appends formatted lines to one shared buffer under the instance lock, and flushLog
 * appends that buffer to the session file, creating the file on its first flush. reset ends the
 * session, so the next flush opens a new file. zipAndUpload takes a locked snapshot of every
 * finished .log file. A worker thread then zips them into the cache dir and posts the zip as
 * multipart to the host for the current environment. The logs are deleted only when the server
 * accepts the zip, and the zip itself is always deleted.
 */
package cn.renvalio.commonlib.utils.flog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.renvalio.commonlib.common.EnviHost;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.kotlin.TaskUtils;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.logs.common.LogConfig;
import cn.renvalio.storage.StorageModule;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The file log: one file per session under files/flog, lines buffered in memory until flushLog
 * (or 8 KB). zipAndUpload sends the files of earlier sessions, zipped, to the file-log upload host
 * and deletes them once it has them.
 */
public class FLogManager {
    private static final String TAG = "FLogManager";
    /**
     * Compared with buffer.length(), which counts UTF-16 chars, so a flush of non-ASCII text
     * writes more than 8192 bytes.
     */
    private static final int FLUSH_SIZE = 8 * 1024;
    private static final FLogManager INSTANCE = new FLogManager();

    private final StringBuilder buffer = new StringBuilder();
    /**
     * Null until a session's first flush; reset clears it, and zipAndUpload skips it because it is
     * still being appended to.
     */
    private File current;

    public static FLogManager getINSTANCE() {
        return INSTANCE;
    }

    /**
     * Calling mkdirs on each use recreates the folder if it was deleted; its false result for an
     * existing folder is harmless.
     */
    private static File dir() {
        File dir = new File(StorageModule.getContext().getFilesDir(), "flog");
        dir.mkdirs();
        return dir;
    }

    /**
     * SimpleDateFormat is not thread-safe, so a new one per call lets zipAndUpload's worker call
     * this outside the lock.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    synchronized void write(String level, String tag, String msg) {
        buffer.append(now("MM-dd HH:mm:ss.SSS")).append(' ').append(level).append('/')
                .append(tag).append(": ").append(msg).append('\n');
        // The check runs after appending, so one long message is flushed whole even if it is far
        // past 8 KB.
        if (buffer.length() >= FLUSH_SIZE) flushLog();
    }

    /** Appends the buffered lines to the session's file. */
    public synchronized void flushLog() {
        if (buffer.length() == 0) return;
        // Named by the time of the first flush, to the millisecond, so names sort by session
        // order.
        if (current == null) current = new File(dir(), now("yyyyMMdd_HHmmss_SSS") + ".log");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(current, true), StandardCharsets.UTF_8)) {
            out.write(buffer.toString());
            // Cleared only after a successful write; on failure the lines stay and are retried at
            // the next flush.
            buffer.setLength(0);
        } catch (Exception e) {
            DLog.e(TAG, "flushLog: " + e.getMessage());
        }
    }

    /** Ends the session's file; later lines go to a new one. */
    public synchronized void reset() {
        flushLog();
        current = null;
    }

    /** Zips the earlier sessions' files and uploads them in the background. */
    public void zipAndUpload() {
        final List<File> files = new ArrayList<>();
        // Holding the lock keeps current consistent with flushLog; files created after this
        // snapshot wait for a later call.
        synchronized (this) {
            File[] all = dir().listFiles();
            if (all == null) return;
            for (File file : all) {
                // If nothing was flushed yet, current is null and every .log file is taken.
                if (file.isFile() && file.getName().endsWith(".log") && !file.equals(current)) files.add(file);
            }
        }
        if (files.isEmpty()) return;
        TaskUtils.addWork(() -> {
            File zip = new File(StorageModule.getContext().getCacheDir(), "flog_" + now("yyyyMMdd_HHmmss") + ".zip");
            try {
                zip(files, zip);
                if (upload(zip)) {
                    // On an upload failure or exception the files stay and are sent again by a
                    // later call.
                    for (File file : files) file.delete();
                }
            } catch (Exception e) {
                DLog.e(TAG, "zipAndUpload: " + e.getMessage());
            } finally {
                zip.delete();
            }
        });
    }

    private static void zip(List<File> files, File zip) throws IOException {
        byte[] bytes = new byte[8192];
        // Entries use bare file names, so the zip is flat.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(bytes)) > 0; ) out.write(bytes, 0, n);
                }
                out.closeEntry();
            }
        }
    }

    private static boolean upload(File zip) throws IOException {
        // envi 1 selects QA, 2 selects SIM, and any other value selects online.
        String url = LogConfig.envi == 1 ? EnviHost.FileLogUploadUrl.FS_QA
                : LogConfig.envi == 2 ? EnviHost.FileLogUploadUrl.FS_SIM : EnviHost.FileLogUploadUrl.FS_ONLINE;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", zip.getName(), RequestBody.create(zip, MediaType.parse("application/zip")))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            // Only 2xx replies count as accepted; the try closes the response either way.
            return response.isSuccessful();
        }
    }
}
