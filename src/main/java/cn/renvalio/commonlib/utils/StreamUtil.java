/*
 * Reads, writes and copies byte streams and files, and prepares image files on a background
 * worker. Text is encoded and decoded as UTF-8. saveStringToFile wraps its string in a
 * ByteArrayInputStream and passes it to saveStreamToFile, which truncates or creates the target
 * and hands the copy to copyStream. The image methods queue their loop with TaskUtil.addWork and
 * write each result to a temp .jpg from FileUtil, or to a numbered file in the app cache dir. They
 * then pass the output paths, in input order, to a ProcessCallback. StorageModule.app supplies the
 * Application for the cache dir and strings.
 */
package cn.renvalio.commonlib.utils;

import android.app.Application;
import android.graphics.Bitmap;

import cn.renvalio.base.log.DLog;
import cn.renvalio.router.utils.TaskUtil;
import cn.renvalio.storage.R;
import cn.renvalio.storage.StorageModule;
import cn.renvalio.storage.internel.StorageEventUtil;
import cn.renvalio.storage.internel.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and stream helpers. Image work runs through TaskUtil and reports through
 * ProcessCallback.
 */
@SuppressWarnings("unused")
public class StreamUtil {

    private StreamUtil() {
    }

    private static final String TAG = "StreamUtil";

    /**
     * Every use of the Application goes through here, so StorageModule.app must be set before the
     * fallback cache path or the error toast is reached.
     */
    private static Application app() {
        return StorageModule.app;
    }

    /**
     * 将数据保存成文件
     */
    public static void saveStringToFile(String data, String targetPath) {
        // The boolean from saveStreamToFile is not returned, so failures show only in the log. A
        // null data string throws here, before any file is touched.
        saveStreamToFile(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), targetPath);
    }

    /**
     * 将数据保存成文件
     */
    public synchronized static boolean saveStreamToFile(InputStream inputStream, String targetPath) {
        // Synchronized on the class, so two saves never interleave. This lock is shared with the
        // other synchronized methods here, but the image methods hold it only while queuing their
        // work.
        boolean success = false;
        File file = new File(targetPath);
        FileOutputStream fileOutputStream = null;
        try {
            // An existing file is deleted and then recreated by the FileOutputStream below, so old
            // content never survives. A new file first gets its parent directories. A failed
            // createNewFile is only logged, because the stream open below throws if the file
            // really cannot be made.
            if (file.exists()) {
                FileUtil.tryDelete(file);
            } else {
                FileUtil.tryMakeDirs(file.getParentFile());
                if (!file.createNewFile()) {
                    DLog.e(TAG, "create file " + targetPath + " error");
                }
            }
            fileOutputStream = new FileOutputStream(file);
            // The input stream is left open; only the output stream is closed, in finally. A
            // failure mid-copy can leave a partial file and returns false.
            copyStream(inputStream, fileOutputStream);
            success = true;
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage(), e);
        } finally {
            closeStream(fileOutputStream);
        }
        return success;
    }

    /**
     * 将输入流转换成byte数据
     *
     * @param in
     *
     * @return
     *
     * @throws IOException
     */
    public static byte[] readByteFromStream(InputStream in) throws IOException {
        // Reads to end of stream in 1 KB chunks and closes the input even when a read throws. The
        // IOException still reaches the caller.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int count = -1;
        try {
            while ((count = in.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        output.close();
        return output.toByteArray();
    }

    /**
     * 输入输出流拷贝,需要调用者手动关闭流
     *
     * @param in  输入流
     * @param out 输出流
     *
     * @throws IOException
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // The buffered wrappers are flushed but not closed, so both underlying streams stay open
        // for the caller. Bytes move in 4096-byte chunks; an empty input writes nothing and only
        // flushes.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out);
        byte[] b = new byte[4096];
        int len;
        while (true) {
            len = bufferedInputStream.read(b);
            if (len == -1)
                break;
            bufferedOutputStream.write(b, 0, len);
        }
        bufferedOutputStream.flush();
    }

    /**
     * Reads the whole stream into memory and returns a new ByteArrayInputStream over it, which
     * supports mark and reset. The source stream is left open. On a read error the error is logged
     * and null is returned.
     */
    public static ByteArrayInputStream flushInputStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[512];
            int count = -1;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return new ByteArrayInputStream(outputStream.toByteArray());
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 将文件数据生成字符串
     *
     * @param path
     *
     * @return
     */
    public static String readStringFromFile(String path) {
        // Returns "" when the file is missing or unreadable, so an empty file and a failed read
        // look the same. try-with-resources closes the stream in both cases.
        String data = "";
        try (FileInputStream inputStream = new FileInputStream(path)) {
            data = readStringFromInputStream(inputStream);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return data;
    }

    /**
     * 将文件数据生成字符串
     *
     * @param inputStream
     *
     * @return
     */
    public static String readStringFromInputStream(InputStream inputStream) {
        // All bytes are collected before decoding, so a multibyte UTF-8 character split across two
        // 512-byte reads still decodes whole. Returns "" on error and does not close the stream.
        String data = "";
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[512];
            int count = -1;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            data = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return data;
    }

    /**
     * Null-safe close that logs instead of throwing, so it can sit in a finally block without
     * hiding the first exception.
     */
    public static void closeStream(Closeable stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (Exception e) {
                DLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 删除图片保存后的缓存文件
     */
    public static synchronized void deleteTempSaveFile(final String tempSaveFile) {
        // The delete runs later on the TaskUtil worker; the synchronized lock covers only the
        // queuing. A failed delete is only logged.
        TaskUtil.addWork(() -> {
            File file = new File(tempSaveFile);
            if (file.exists()) {
                if (!file.delete()) {
                    DLog.e(TAG, "delete file " + tempSaveFile + " error");
                }
            }
        });
    }

    /**
     * Deletes depth-first, children before their folder, and stops at the first child that fails.
     * Children are always called with an empty matchString, so only the top-level dir is checked
     * against it. If its path ends with matchString, it is kept and false is returned. For
     * example, deleteDir(new File("/cache/keep"), "keep") empties the folder but leaves the folder
     * itself.
     */
    public static boolean deleteDir(File dir, String matchString) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]), "");
                if (!success) {
                    return false;
                }
            }
        }

        if (!"".equals(matchString)) {
            if (dir.toString().endsWith(matchString)) { // 保留功能
                return false;
            }
        }
        return FileUtil.tryDelete(dir);
    }

    /**
     * 原图压缩
     **/
    public static synchronized void saveStreamTofileByQuality(final String[] realPaths, final int quality, final int
            maxSize, final ProcessCallback<String[]> listener) {
        // Output paths keep the input order. The listener runs on the worker thread. On an
        // exception a toast and error event are raised, and the listener gets the paths made so far.
        TaskUtil.addWork(() -> {
            // destPaths is filled slot by slot, so after an exception the slot that failed and all
            // later slots stay null.
            String destPaths[] = new String[realPaths.length];
            try {
                for (int index = 0; index < realPaths.length; index++) {
                    String path = realPaths[index];
                    File sourceFile = new File(path);
                    long sourceLength = sourceFile.length();
                    File destFile = FileUtil.createTempFile(".jpg");
                    DLog.i(STR_COMPRESS, "before: " + sourceFile.length());
                    if (null == destFile) {
                        // Fallback name carries the index, so several paths in one call keep
                        // their own cache files.
                        File cacheDir = app().getCacheDir();
                        destFile = new File(cacheDir, "tmp" + index);
                    }
                    // Files under maxSize KB are copied unchanged. For example, with maxSize 200,
                    // a 150000-byte source is below 204800, so it is copied. A maxSize of 0 or
                    // less, or a missing source file, always goes to compression.
                    if (maxSize > 0 && sourceFile.exists() && sourceLength < maxSize * 1024L) {
                        DLog.i(STR_COMPRESS, "after:" + "Image files < " + maxSize + "Kb,copy the original " +
                                "image：" + destFile.getAbsolutePath());
                        FileUtil.copyFile(new File(path), destFile);
                    } else {
                        int compressQuality = quality;
                        // Quality below 30 is raised to 30: 20 becomes 30, while 70 is used as
                        // given.
                        if (quality < 30) {
                            DLog.i(STR_COMPRESS, "quality <30,Setting default data");
                            compressQuality = 30;
                        }
                        if (maxSize > 0) {
                            DLog.i(STR_COMPRESS, "pass maxSize parameter" + maxSize + "，But the picture is more" +
                                    " than" + maxSize + "kb" + ",Carry dimensions 1920 and mass:" + compressQuality
                                    + "，zip");
                        } else {
                            DLog.i(STR_COMPRESS, "no pass maxSize parameter,Carry dimensions 1920 and mass:" +
                                    compressQuality + "，zip");
                        }
                        Bitmap decodedBitmap = ImageUtil.decodeSampledBitmapFromResource(path,
                                1920, 1920);
                        Bitmap scaledBitmap = ImageUtil.getScaledBitmap(decodedBitmap, 1920,
                                1920);
                        ImageUtil.saveBitmapToFile(scaledBitmap, destFile.getAbsolutePath(), compressQuality);
                        DLog.i(STR_COMPRESS, "after: " + destFile.length());
                        // The decoded bitmap is recycled only when scaling returned a different
                        // object, so the bitmap just saved is never recycled here.
                        if (decodedBitmap != scaledBitmap && !decodedBitmap
                                .isRecycled()) {
                            decodedBitmap.recycle();
                        }
                    }
                    destPaths[index] = destFile.getAbsolutePath();
                    DLog.e("test", destPaths[index]);

                }
                if (null != listener) {
                    listener.onProcessComplete(destPaths);
                }
            } catch (Exception e) {
                // One failure ends the loop for all remaining paths. The toast, the error event
                // and the callback are all called from the worker thread.
                String message = app().getString(R.string.check_file_error);
                Utils.toast(message);
                StorageEventUtil.addItsError(STR_COMPRESS, "saveStreamTofileByQuality", "0", e.getMessage());
                if (null != listener) {
                    listener.onProcessComplete(destPaths);
                }
            }
        });
    }

    /**
     * 图片压缩（上传用）
     *
     * @param realImagePaths
     * @param listener
     */
    public static synchronized void saveStreamTofileForUpLoad(final String[] realImagePaths, final
    ProcessCallback<String[]> listener) {
        // Upload preset: quality 70 and maxSize 0, so every image is compressed whatever its size.
        saveStreamTofileByQuality(realImagePaths, 70, 0, listener);
    }

    /**
     * 图片处理成无压缩的tmp文件
     *
     * @param realImagePaths
     * @param listener
     */
    public static synchronized void copyOriginImages(final String[] realImagePaths, final
    ProcessCallback<String[]> listener) {
        // Unlike saveStreamTofileByQuality, every image is re-encoded at quality 100 with no size
        // check and no try block. The listener is therefore called only when the whole loop
        // finishes without an exception.
        TaskUtil.addWork(() -> {
            String destPaths[] = new String[realImagePaths.length];
            for (int i = 0; i < realImagePaths.length; i++) {
                String path = realImagePaths[i];
                //原图拷贝
                File tmpFile = FileUtil.createTempFile(".jpg");
                if (null == tmpFile) {
                    // Fallback names are tmp0, tmp1 and so on by index, so each call reuses the
                    // same cache file names.
                    tmpFile = new File(app().getCacheDir(), "tmp" + i);
                }
                Bitmap decodedBitmap = ImageUtil.decodeSampledBitmapFromResource(path);
                ImageUtil.saveBitmapToFile(decodedBitmap, tmpFile.getAbsolutePath(), 100);
                destPaths[i] = tmpFile.getAbsolutePath();
            }
            if (null != listener) {
                listener.onProcessComplete(destPaths);
            }
        });
    }

    /**
     * Log tag for the compression path, also passed as the first argument of
     * StorageEventUtil.addItsError.
     */
    public static final String STR_COMPRESS = "compress";

    public static final String STR_SP_ERROR = " error";

    /**
     * Has a single method, so callers can pass a lambda. Results arrive on the TaskUtil worker,
     * not on the caller's thread.
     */
    public interface ProcessCallback<T> {
        void onProcessComplete(T result);
    }
}
