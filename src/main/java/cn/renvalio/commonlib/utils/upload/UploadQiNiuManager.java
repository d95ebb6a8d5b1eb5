/*
 * Hands local files to a cloud storage service from OSSClient and turns the service's callbacks
 * into calls on one onUploadListener. Every public entry point ends in the private upload. That
 * method picks the channel's service, or the default service when the channel is null, and then
 * starts the upload. The listener always gets uploadBefore first. After that it gets either
 * uploadError, or progress calls followed by uploadSuccess. The singleton has no fields, so
 * callers share no upload state through it.
 */
package cn.renvalio.commonlib.utils.upload;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import cn.renvalio.commonlib.model.QiNiuUploadModel;
import cn.renvalio.lib.oss.CloudStorageService;
import cn.renvalio.lib.oss.OSSClient;
import cn.renvalio.lib.oss.UploadCallback;
import cn.renvalio.lib.oss.UploadProgressCallback;

/**
 * Uploads local files through OSSClient's cloud storage (the service of the channel, else the default one) and
 * reports to an onUploadListener: success gives the key (netPath) and the full URL (hostUrl).
 */
public class UploadQiNiuManager {
    private static final UploadQiNiuManager INSTANCE = new UploadQiNiuManager();

    public static UploadQiNiuManager getInstance() {
        return INSTANCE;
    }

    public interface onUploadListener {
        void uploadBefore(String localPath);

        /**
         * responseCode is the service's own code, or -1 when upload finds no service.
         */
        void uploadError(int responseCode, String responseMessage, String localPath);

        void uploadSuccess(String localPath, String netPath, String hostUrl);

        /**
         * percent is on a 0–100 scale, not 0–1.
         */
        void progress(String localPath, double percent);
    }

    public void uploadFile(String filePath, QiNiuUploadModel model, onUploadListener listener) {
        // The model's key, channel and delete flag pass through unchanged; a null key lets the
        // service name the object.
        upload(filePath, model.getKey(), model.getChannel(), model.isDeleteSourceFile(), listener);
    }

    /**
     * The object goes to the bucket of the channel's service; a keyInfix puts it at keyInfix/file name, else the
     * service names it.
     */
    public void uploadFile(String filePath, String bucket, String keyInfix, String channel, String switchKey,
                           boolean deleteSourceFile, onUploadListener listener) {
        // Example: keyInfix "avatar" with filePath "/sdcard/a/b.jpg" gives the key "avatar/b.jpg".
        String key = TextUtils.isEmpty(keyInfix) ? null : keyInfix + "/" + new File(filePath).getName();
        upload(filePath, key, channel, deleteSourceFile, listener);
    }

    public void uploadFiles(ArrayList<String> filePaths, QiNiuUploadModel model, onUploadListener listener) {
        // Each path starts its own upload with the same model and listener, so the listener tells
        // the files apart by localPath.
        for (String path : filePaths) {
            uploadFile(path, model, listener);
        }
    }

    public void upload(String filePath, String key, boolean deleteSourceFile, onUploadListener listener) {
        upload(filePath, key, null, deleteSourceFile, listener);
    }

    private void upload(String filePath, String key, String channel, boolean deleteSourceFile, onUploadListener listener) {
        // uploadBefore fires before the service lookup, so a listener sees it even when the upload
        // then ends with -1.
        listener.uploadBefore(filePath);
        CloudStorageService service = channel == null ? OSSClient.getDefaultCloudStorageService()
                : OSSClient.getCloudStorageServiceByChannelOrDefault(channel);
        if (service == null) {
            listener.uploadError(-1, "no cloud storage service", filePath);
            return;
        }
        service.uploadFile(new File(filePath), key, channel, new UploadCallback() {
            @Override
            public void onSuccess(String path, String netKey, String fullUrl) {
                // The file is deleted only after success, using the path the service reports, so a
                // failed upload keeps its source; the delete result is ignored.
                if (deleteSourceFile) {
                    new File(path).delete();
                }
                listener.uploadSuccess(path, netKey, fullUrl);
            }

            @Override
            public void onFailed(int code, String message, String path) {
                listener.uploadError(code, message, path);
            }
        }, new UploadProgressCallback() {
            @Override
            public void onProgress(String path, long currentSize, long totalSize) {
                // Example: 512 of 2048 bytes gives 25.0; a total of 0 or less reports 0 instead of
                // dividing by zero.
                listener.progress(path, totalSize > 0 ? currentSize * 100.0 / totalSize : 0);
            }
        });
    }
}
