package cn.renvalio.commonlib.utils.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.downloader.constants.DownloadErrorCode;
import cn.renvalio.downloader.utils.DownloadFilePath;
import cn.renvalio.downloader.utils.MD5;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files through FileDownloader, all of a list at once. Each file reports progress, then
 * success or error, on the download threads (not the main thread), one callback of a list at a time
 * (its listener counts them). A task is known by its taskID, else its url, which cancal takes.
 */
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";
    /** A download that failed for a reason other than the network or the space left. */
    public static final int ERR_DOWNLOAD = 20004;
    private static final DownLoadManager instance = new DownLoadManager();
    private final Map<String, BaseDownloadTask> tasks = new ConcurrentHashMap<>();

    public interface FileDownLoadListener {
        void success(DownLodFileModel downLodFileModel);

        void progress(DownLodFileModel downLodFileModel, long progress, long max, float percent);

        void error(DownLodFileModel downLodFileModel, int code, String msg);
    }

    public static DownLoadManager getInstance() {
        return instance;
    }

    /**
     * A model without a filePath is saved in saveDir (the downloader's tmp dir when null) under its
     * fileName, else the MD5 of its url; the path it got is set on the model.
     */
    public void createMultiFileDownLoadTasks(List<DownLodFileModel> models, final FileDownLoadListener listener, String tag, String saveDir) {
        FileDownloadLargeFileListener taskListener = new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                synchronized (this) {
                    listener.progress((DownLodFileModel) task.getTag(), soFarBytes, totalBytes, totalBytes > 0 ? soFarBytes * 100f / totalBytes : 0f);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                DownLodFileModel model = (DownLodFileModel) task.getTag();
                tasks.remove(key(model));
                DLog.i(TAG, tag + " downloaded " + model.getDownloadUrl());
                synchronized (this) {
                    listener.success(model);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                tasks.remove(key((DownLodFileModel) task.getTag()));
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                DownLodFileModel model = (DownLodFileModel) task.getTag();
                tasks.remove(key(model));
                DLog.e(TAG, tag + " failed " + model.getDownloadUrl() + ": " + e);
                synchronized (this) {
                    listener.error(model, codeOf(e), String.valueOf(e.getMessage()));
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
        String dir = TextUtils.isEmpty(saveDir) ? DownloadFilePath.PEPPA_ROOM_TMP : saveDir;
        for (DownLodFileModel model : models) {
            if (TextUtils.isEmpty(model.getFilePath())) {
                String name = TextUtils.isEmpty(model.getFileName()) ? MD5.md5(model.getDownloadUrl()) : model.getFileName();
                model.setFilePath(dir + File.separator + name);
            }
            BaseDownloadTask task = FileDownloader.getImpl().create(model.getDownloadUrl())
                    .setPath(model.getFilePath())
                    .setTag(model)
                    .setSyncCallback(true)
                    .setListener(taskListener);
            tasks.put(key(model), task);
            task.start();
        }
    }

    /** Stops the task; its listener hears nothing more. */
    public void cancal(String taskId) {
        BaseDownloadTask task = taskId == null ? null : tasks.remove(taskId);
        if (task != null) {
            task.pause();
        }
    }

    public void cancelAll() {
        for (String taskId : tasks.keySet()) {
            cancal(taskId);
        }
    }

    private static String key(DownLodFileModel model) {
        return TextUtils.isEmpty(model.getTaskID()) ? model.getDownloadUrl() : model.getTaskID();
    }

    private static int codeOf(Throwable e) {
        if (e instanceof FileDownloadOutOfSpaceException) {
            return DownloadErrorCode.ERR_NO_SPACE;
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof SocketTimeoutException) {
            return DownloadErrorCode.ERR_DOWN_NO_NETWORK;
        }
        return ERR_DOWNLOAD;
    }
}
