package cn.renvalio.commonlib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.renvalio.storage.StorageModule;

/** File helpers: deleting trees, temp files in the cache dir, copies and content-Uri paths. */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /** Deletes file, or a directory with everything below it. */
    public static void deleteFile(File file) {
        tryDelete(file);
    }

    /** Like deleteFile; true when nothing is left. */
    public static boolean tryDelete(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                tryDelete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean tryMakeDirs(File dir) {
        return dir == null || dir.isDirectory() || dir.mkdirs();
    }

    /** A new empty file with suffix in the app's cache dir, or null when it can't be made. */
    public static File createTempFile(String suffix) {
        try {
            File dir = new File(StorageModule.getContext().getCacheDir(), "temp");
            tryMakeDirs(dir);
            return File.createTempFile("tmp_", suffix, dir);
        } catch (Exception e) {
            DLog.e(TAG, "createTempFile: " + e.getMessage());
            return null;
        }
    }

    public static void copyFile(File source, File dest) throws IOException {
        tryMakeDirs(dest.getParentFile());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** The file path behind a content:// Uri (its MediaStore DATA column), or a file:// Uri's path; null if unknown. */
    public static String getFilePathByContentResolver(Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        Context context = StorageModule.getContext();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            DLog.e(TAG, "getFilePathByContentResolver: " + e.getMessage());
        }
        return null;
    }

    /**
     * A readable local path for a picked media Uri: its real path when there is one, else a copy of
     * its content in the cache dir; null when it can't be read.
     */
    public static String getMediaRealPath(Uri uri) {
        String path = getFilePathByContentResolver(uri);
        if (path != null && new File(path).canRead()) return path;
        String type = StorageModule.getContext().getContentResolver().getType(uri);
        String extension = type == null ? null : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File target = createTempFile(extension == null ? ".tmp" : "." + extension);
        if (target == null) return null;
        try (InputStream in = StorageModule.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            copy(in, out);
            return target.getAbsolutePath();
        } catch (Exception e) {
            DLog.e(TAG, "getMediaRealPath: " + e.getMessage());
            target.delete();
            return null;
        }
    }
}
