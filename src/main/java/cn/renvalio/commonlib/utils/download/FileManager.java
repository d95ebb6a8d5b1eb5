package cn.renvalio.commonlib.utils.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.FileUtil;
import cn.renvalio.downloader.utils.DownloadFilePath;
import cn.renvalio.storage.StorageModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Clean-up of downloaded files (web dir cache, zips, apks) and reports of the disk and the kept
 * zips as ITS events.
 */
public class FileManager {
    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    /** Empties the directory, keeping the directory itself. */
    public void deleteWebDirCache(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtil.deleteFile(file);
            }
        }
    }

    /** Deletes the zips left in the downloader's tmp dir. */
    public void deleteZip() {
        deleteBySuffix(new File(DownloadFilePath.PEPPA_ROOM_TMP), ".zip");
    }

    /** Deletes downloaded installers (*.apk) in the app's files and download dirs. */
    public void deleteApks() {
        Context context = StorageModule.getContext();
        deleteBySuffix(context.getFilesDir(), ".apk");
        deleteBySuffix(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".apk");
    }

    /**
     * Logs, from a worker thread, the total and free bytes of the data partition and the bytes the
     * app's files take.
     */
    public void uploadDiskMessage() {
        Thread thread = new Thread(() -> {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            Map<String, Object> map = new HashMap<>();
            map.put("total_size", stat.getTotalBytes());
            map.put("free_size", stat.getAvailableBytes());
            map.put("app_files_size", size(StorageModule.getContext().getFilesDir()));
            EventUtil.addEventIts("info", "disk", "disk_message", map);
        }, "FileManager");
        thread.setDaemon(true);
        thread.start();
    }

    /** Logs the number and bytes of the zips kept in the downloader's resource and tmp dirs. */
    public void uploadZipInfoMessage(String funcCode) {
        int count = 0;
        long bytes = 0;
        for (String path : new String[]{DownloadFilePath.PEPPA_ROOM_RESOURCE, DownloadFilePath.PEPPA_ROOM_TMP}) {
            File[] files = new File(path).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.getName().endsWith(".zip")) {
                    count++;
                    bytes += file.length();
                }
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("zip_count", count);
        map.put("zip_size", bytes);
        EventUtil.addEventIts("info", "disk", funcCode, map);
    }

    private static void deleteBySuffix(File dir, String suffix) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    file.delete();
                }
            }
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
