package cn.renvalio.commonlib.utils;

import android.text.TextUtils;

import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.utils.download.DownLoadManager;
import cn.renvalio.commonlib.utils.mainh5.H5Manager;
import cn.renvalio.downloader.utils.DownloadFilePath;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The H5 packages on disk under Constants.FilePath.H5_FOLDER: the main package in <version>/
 * folders, every other package in <packageId>/<version>/. Keeps the path of each package's newest
 * version and cleans up old versions and stale downloads.
 */
public class PackageManager {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");
    private static final long ONE_WEEK_MS = 7L * 24 * 60 * 60 * 1000;
    private static final PackageManager instance = new PackageManager();
    private final Map<String, String> packagePaths = new ConcurrentHashMap<>();

    public static PackageManager getInstance() {
        return instance;
    }

    /** The folder of the main package's current version, "" when it is not on disk. */
    public String getMainH5Path() {
        String path = Constants.FilePath.H5_FOLDER + H5Manager.getInstance().getH5Version() + File.separator;
        return new File(path).isDirectory() ? path : "";
    }

    /** Caches, for each package on disk, the folder of its newest version. */
    public void addH5PackageIdPathsInToCache() {
        File[] packages = new File(Constants.FilePath.H5_FOLDER).listFiles();
        for (File dir : packages == null ? new File[0] : packages) {
            if (dir.isDirectory() && !VERSION.matcher(dir.getName()).matches()) {
                String newest = newestVersion(dir);
                if (newest != null) {
                    packagePaths.put(dir.getName(), new File(dir, newest).getAbsolutePath() + File.separator);
                }
            }
        }
    }

    /** The cached folder of the package's newest version, null when none. */
    public String getH5PackagePath(String packageId) {
        return packageId == null ? null : packagePaths.get(packageId);
    }

    /** Deletes downloads in the downloader's tmp dir that were last changed over a week ago. */
    public void clearTmpFileOut1Weeks() {
        File[] files = new File(DownloadFilePath.PEPPA_ROOM_TMP).listFiles();
        long now = System.currentTimeMillis();
        for (File file : files == null ? new File[0] : files) {
            if (now - file.lastModified() > ONE_WEEK_MS) {
                FileUtil.deleteFile(file);
            }
        }
    }

    /** Keeps only the main package's current version and each other package's newest version. */
    public void deleteOldH5File() {
        String mainVersion = H5Manager.getInstance().getH5Version();
        File[] dirs = new File(Constants.FilePath.H5_FOLDER).listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (!dir.isDirectory()) {
                continue;
            }
            if (VERSION.matcher(dir.getName()).matches()) {
                if (!dir.getName().equals(mainVersion)) {
                    FileUtil.deleteFile(dir);
                }
                continue;
            }
            String newest = newestVersion(dir);
            File[] versions = dir.listFiles();
            for (File version : versions == null ? new File[0] : versions) {
                if (version.isDirectory() && !TextUtils.equals(version.getName(), newest)) {
                    FileUtil.deleteFile(version);
                }
            }
        }
    }

    /** Stops the package downloads that are running. */
    public void stopDownLoad() {
        DownLoadManager.getInstance().cancelAll();
    }

    private static String newestVersion(File packageDir) {
        String newest = null;
        File[] versions = packageDir.listFiles();
        for (File version : versions == null ? new File[0] : versions) {
            if (version.isDirectory() && VERSION.matcher(version.getName()).matches()
                    && (newest == null || H5Manager.compareVersion(version.getName(), newest) > 0)) {
                newest = version.getName();
            }
        }
        return newest;
    }
}
