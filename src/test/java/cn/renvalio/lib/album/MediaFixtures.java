/*
 * Shared helpers for the album tests. FakeMediaStore answers media provider calls from one
 * in-memory SQLite table, and addMedia inserts rows into it. ffmpeg builds real media files by
 * running the system binary. await pumps the main looper while polling a condition.
 * installMediaStore must run before addMedia so the inserts reach the table. setUpDownloader
 * passes the application to the download tests' own setup.
 */
package cn.renvalio.lib.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

/** Test fixtures of the media tests: a MediaStore provider over SQLite, ffmpeg-made media, the downloader's services, waiting. */
final class MediaFixtures {
    /**
     * Static helpers only; never instantiated.
     */
    private MediaFixtures() {
    }

    /** The "media" provider: one files table; Bundle queries honour selection, sort, offset and limit. */
    public static class FakeMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts with an
            // empty table.
            db = SQLiteDatabase.create(null);
            // Images and videos share one table; media_type tells them apart, with callers using 1
            // for image and 3 for video.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, mime_type TEXT, media_type INTEGER, orientation INTEGER, duration INTEGER,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            // Paging becomes SQLite's "offset,limit" clause, e.g. offset 120 and limit 120 give
            // "120,120", the second page of 120. Offset defaults to 0; without QUERY_ARG_LIMIT no
            // limit is applied and any offset is ignored.
            String limit = null;
            if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
                limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
            }
            // The uri is not consulted: every query reads the files table, with no grouping.
            return db.query("files", projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                    args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The plain-argument form has no paging.
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri, e.g. ".../1" for the first row;
            // SQLiteDatabase.insert returns -1 on failure, which gives ".../-1".
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("files", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("files", values, selection, selectionArgs);
        }
    }

    static void installMediaStore() {
        // Registered under MediaStore.AUTHORITY, so resolver calls on media URIs reach the fake
        // provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a row for the file (image: mediaType 1, video: 3); modified gives the order, newest first. */
    static void addMedia(Application app, File file, int mediaType, String mime, long bucketId, String bucket, long modified, long durationMs) {
        // Both date columns get modified; width and height are fixed at 64×48; _size is the file's
        // length, which File.length gives as 0 for a missing file.
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", bucket);
        v.put("mime_type", mime);
        v.put("media_type", mediaType);
        v.put("orientation", 0);
        v.put("duration", durationMs);
        v.put("_size", file.length());
        v.put("date_added", modified);
        v.put("date_modified", modified);
        v.put("width", 64);
        v.put("height", 48);
        // Inserted through the resolver, so the row lands in the provider installed by
        // installMediaStore.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
    }

    /** Runs /usr/bin/ffmpeg with the arguments; fails the test when it fails. */
    static File ffmpeg(File out, String... args) throws Exception {
        // Four fixed words, the caller's arguments, then the output path: args.length + 5 slots,
        // e.g. 6 arguments give 11 slots with the output at index 10.
        String[] argv = new String[args.length + 5];
        argv[0] = "/usr/bin/ffmpeg";
        argv[1] = "-v";
        argv[2] = "error";
        // -y overwrites an existing output, so a rerun into the same path does not stop at a
        // prompt.
        argv[3] = "-y";
        System.arraycopy(args, 0, argv, 4, args.length);
        argv[argv.length - 1] = out.getAbsolutePath();
        // stderr is merged and read before waitFor, so the error log is captured and a full pipe
        // cannot stall the process.
        Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed: " + log);
        }
        return out;
    }

    /** FileDownloader with its services in this process, shared by every test of the JVM (see DownLoadManagerTest). */
    static void setUpDownloader(Application app) {
        cn.renvalio.commonlib.utils.download.DownLoadManagerTest.setUpDownloader(app);
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs every task already due on the main looper before each check, so work posted
            // there can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // Sleeping lets background threads, such as loaders and downloads, make progress
            // between checks.
            Thread.sleep(20);
        }
        // One last check after the deadline counts a condition that became true during the final
        // sleep; await(() -> false, 1000) simply pumps the looper for one second.
        return condition.call();
    }
}
