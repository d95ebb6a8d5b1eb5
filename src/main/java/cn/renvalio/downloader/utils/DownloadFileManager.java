/*
 * Manages the downloader's resource and temp folders and names download tasks, then checks whether
 * a finished zip for a task is already stored. createDir and the lazy getters set the static dir
 * and tmpDir from DownloadFilePath and create the folders when missing. getTaskName derives a name
 * from a model's fields. The public isExist builds that name and then scans dir for name plus
 * ".zip", touching the match's modification time. dir is shared static state and must be set
 * before the private isExist runs.
 */
package cn.renvalio.downloader.utils;

import android.text.TextUtils;

import cn.renvalio.base.log.DLog;
import cn.renvalio.commonlib.model.TaskModel;
import cn.renvalio.commonlib.utils.download.DownLodFileModel;
import cn.renvalio.gray.GrayManager;

import java.io.File;

public class DownloadFileManager {

    private static final String TAG = "DownloadFileManager";

    /**
     * Cached resource folder: null until createDir or getTargetZipPath sets it, and read by the
     * private isExist.
     */
    private static File dir = null;
    private static File tmpDir = null;

    /**
     * Always reassigns both folders, even when already set, and creates any missing ones; the
     * mkdirs result is not checked.
     */
    public static void createDir() {
        dir = new File(DownloadFilePath.PEPPA_ROOM_RESOURCE);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        tmpDir = new File(DownloadFilePath.PEPPA_ROOM_TMP);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
    }

    /**
     * Sets dir only when null, so an already cached dir is returned without checking that the
     * folder still exists.
     */
    public static String getTargetZipPath() {
        if (dir == null) {
            dir = new File(DownloadFilePath.PEPPA_ROOM_RESOURCE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir.getAbsolutePath();
    }

    public static String getTmpPath() {
        if (tmpDir == null) {
            tmpDir = new File(DownloadFilePath.PEPPA_ROOM_TMP);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
        }

        return tmpDir.getAbsolutePath();
    }

    /**
     * A null model falls back to the current time in milliseconds, so two null calls in the same
     * millisecond yield the same name.
     */
    public static String getTaskNameByModel(DownLodFileModel model) {
        if (model != null) {
            return getTaskName(model.getTaskID(), model.getId(), model.getVersion(), model.getFileType(), model.getPackageType(), model.getDownloadUrl(), model.getFileName(), model.isDownloadV2(), model.getHash());
        } else {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    private static String getMD5NameByText(final String text) {
        return MD5.md5(text);
    }

    public static TaskModel isExist(DownLodFileModel model) {
        // The private isExist below reads dir, so dir must be set first.
        createDir();
        // Same arguments as getTaskNameByModel, but here model must not be null.
        String taskName = getTaskName(model.getTaskID(), model.getId(), model.getVersion(), model.getFileType(), model.getPackageType(), model.getDownloadUrl(), model.getFileName(), model.isDownloadV2(), model.getHash());
        TaskModel taskModel = new TaskModel();
        boolean exist = isExist(taskName);
        taskModel.setExist(exist);
        DLog.v("liudownload", "judge: " + taskName + " If there is a ：" + exist);
        return taskModel;
    }

    /**
     * A non-empty taskId is returned unchanged; otherwise the name is derived from the remaining
     * fields.
     */
    public static String getTaskName(String taskId, String id, String version, int fileType, int packageType, String downloadUrl, String fileName, boolean isDownloadV2, String hash) {
        if (TextUtils.isEmpty(taskId)) {
            StringBuilder builder = new StringBuilder();
            // V2 naming hashes id plus version, or else URL plus file name, where a null fileName
            // is appended as the text "null". With neither, the name is an empty string.
            if (isDownloadV2) {
                if (id != null && version != null) {
                    taskId = getMD5NameByText(builder.append(id).append(version).toString());
                } else if (!TextUtils.isEmpty(downloadUrl)) {
                    taskId = getMD5NameByText(builder.append(downloadUrl).append(fileName).toString());
                } else {
                    taskId = "";
                }
            } else {
                // Legacy naming concatenates the fields in order. For example, id "a1", version
                // "2", fileType 0 and packageType 1 give "a1201", followed by an MD5 of the hash
                // or URL.
                if (!TextUtils.isEmpty(id)) {
                    builder.append(id);
                }

                if (!TextUtils.isEmpty(version)) {
                    builder.append(version);
                }

                // Negative file or package types add nothing to the name.
                if (fileType >= 0) {
                    builder.append(fileType);
                }

                if (packageType >= 0) {
                    builder.append(packageType);
                }



                // The hash is used only when it is non-empty and the "DownLoadUseHash" gray switch
                // is on (default false); otherwise the URL's MD5 is appended if a URL is present.
                if (!TextUtils.isEmpty(hash) && GrayManager.INSTANCE.canUse("DownLoadUseHash", false)) {
                    builder.append(getMD5NameByText(hash));
                } else if (!TextUtils.isEmpty(downloadUrl)) {
                    builder.append(getMD5NameByText(downloadUrl));
                }

                // If every field is empty or negative, the name is an empty string.
                taskId = builder.toString();
            }
        }

        return taskId;
    }

    /**
     * Requires dir to be set, since a null dir throws NullPointerException. Matching is exact, so
     * "abc" matches only "abc.zip".
     */
    private static boolean isExist(String bizDirName) {
        String[] list = dir.list();
        // list() returns null when dir is not a readable directory, and that counts as not found.
        if (list != null) {
            for (String fileName : list) {
                if (fileName.equals(bizDirName + ".zip")) {
                    File file = new File(dir, fileName);
                    // Refreshing the modification time marks the zip as recently used. A failure
                    // is only logged, and the file still counts as found.
                    if (!file.setLastModified(System.currentTimeMillis())) {
                        DLog.e(TAG, "setLastModified error " + fileName);
                    }

                    return true;
                }
            }
        }

        return false;
    }
}
