/*
 * Sends each log file of earlier days from the log folder to the environment's upload URL as a
 * multipart part named "file". Files go one at a time on a daemon worker thread. A file is deleted
 * only after a 2xx reply, so failed files stay on disk for the next uploadNativeLogFile call.
 */
package cn.renvalio.commonlib.service.servicemanager;

import cn.renvalio.commonlib.common.EnviHost;
import cn.renvalio.commonlib.loggerUtils.RenvalioFormatStrategy;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.logs.common.LogConfig;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the disk logs of past days (today's is still being written) to the environment's log
 * upload url as a multipart "file", on a worker thread; an uploaded file is deleted.
 */
public class LogFileUploadManager {
    private static final String TAG = "LogFileUploadManager";
    private static final LogFileUploadManager instance = new LogFileUploadManager();

    public static LogFileUploadManager getInstance() {
        return instance;
    }

    public void uploadNativeLogFile() {
        final File folder = RenvalioFormatStrategy.getLogFolder();
        if (folder == null) {
            return;
        }
        Thread thread = new Thread(() -> {
            File[] files = folder.listFiles();
            // listFiles answers null when the folder is missing or unreadable, and then nothing is
            // sent.
            if (files == null) {
                return;
            }
            // Today's file is found by comparing its name with the name the format strategy gives
            // the current time; subfolders are skipped as well.
            String today = RenvalioFormatStrategy.getLogFileName(System.currentTimeMillis());
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(today) && upload(file)) {
                    file.delete();
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private boolean upload(File file) {
        // envi 1 picks the QA host, 2 the SIM host, and any other value, such as 0, the online
        // one.
        String url = LogConfig.envi == 1 ? EnviHost.FileLogUploadUrl.FS_QA
                : LogConfig.envi == 2 ? EnviHost.FileLogUploadUrl.FS_SIM : EnviHost.FileLogUploadUrl.FS_ONLINE;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("text/plain")))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // The call blocks this worker thread. try-with-resources closes the response, and any
        // exception counts as a failed upload.
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            DLog.e(TAG, "upload " + file.getName() + ": " + e.getMessage());
            return false;
        }
    }
}
