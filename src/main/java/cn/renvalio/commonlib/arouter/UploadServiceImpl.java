/*
 * Uploads local files through the UploadQiNiuManager singleton and turns its callbacks into
 * MediaUpLoadListener calls. The first single-file upload checks network, path and file existence
 * before it starts, and puts the environment text in front of any object key. The list upload uses
 * one static busy flag, so a second batch is refused until the first one reports an error or a
 * success. The zip variant packs a directory into an archive, uploads the archive, and on success
 * deletes the source path on a background task. The two model-based uploads set deleteSourceFile
 * to true.
 */
package cn.renvalio.commonlib.arouter;

import android.content.Context;
import android.text.TextUtils;

import cn.renvalio.base.log.DLog;
import cn.renvalio.commonlib.model.QiNiuUploadModel;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.FileUtil;
import cn.renvalio.commonlib.utils.NetworkUtil;
import cn.renvalio.commonlib.utils.ZipLoggerUtils;
import cn.renvalio.commonlib.utils.upload.UploadQiNiuManager;
import cn.renvalio.router.services.MediaUpLoadListener;
import cn.renvalio.router.services.UploadService;
import cn.renvalio.router.utils.TaskUtil;

import java.io.File;
import java.util.ArrayList;

public class UploadServiceImpl implements UploadService {


    private static final String TAG = "UploadServiceImpl";
    /**
     * Busy flag for uploadFiles. It is set before a batch starts and cleared in that batch's error
     * or success callback. While it is true, further batch requests return without calling their
     * listener. Being static, it is shared by every instance.
     */
    public static boolean isUploadLog;


    /**
     * Nothing is prepared here; each upload reaches the manager through its singleton when it
     * starts.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Returns without calling the listener when there is no network, the path is empty or the file
     * does not exist, so in those cases the caller gets no callback.
     */
    @Override
    public void upload(String channel, String switchChannel, String key, String filePath, final MediaUpLoadListener listener) {
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        QiNiuUploadModel qiNiuUploadModel = new QiNiuUploadModel();
        if (!TextUtils.isEmpty(key)) {
            // With a key, the stored key becomes the environment text, a slash and the key: key
            // "a.log" with environment text "test" gives "test/a.log". Without a key, the model's
            // key is left unset.
            qiNiuUploadModel.setKey(Envi.getEnviText() + "/" + key);
        }
        qiNiuUploadModel.setChannel(channel);
        // Marks the local file for deletion by the upload manager, so callers should not expect
        // filePath to remain.
        qiNiuUploadModel.setDeleteSourceFile(true);
        qiNiuUploadModel.setSwitchChannel(switchChannel);
        // Only error and success are forwarded; before and progress are ignored. On success the
        // listener gets hostUrl, not netPath, as its first argument.
        UploadQiNiuManager.getInstance().uploadFile(filePath, qiNiuUploadModel, new UploadQiNiuManager.onUploadListener() {
            @Override
            public void uploadBefore(String localPath) {

            }

            @Override
            public void uploadError(int responseCode, String responseMessage, String localPath) {
                DLog.d(TAG, "AGLogUtil.uploadLog>>uploadError:" + responseMessage);
                if (listener != null) {
                    listener.upLoadError(responseCode, localPath);
                }
            }

            @Override
            public void uploadSuccess(String localPath, String netPath, String hostUrl) {
                DLog.d(TAG, "AGLogUtil.uploadLog>>uploadSuccess");
                if (listener != null) {
                    listener.upLoadComplete(hostUrl, localPath);
                }
            }

            @Override
            public void progress(String localPath, double percent) {

            }
        });
    }

    /**
     * Passes bucket, key infix, channel and switch key straight to the manager. Unlike the other
     * single-file upload, it does no network, path or file check. On error, responseMessage is
     * dropped and only the code and path reach the listener.
     */
    @Override
    public void upload(String filePath, String bucket, String keyInfix, String channel, String switchKey, final MediaUpLoadListener listener) {
        UploadQiNiuManager.getInstance().uploadFile(filePath, bucket, keyInfix, channel, switchKey, true, new UploadQiNiuManager.onUploadListener() {
            @Override
            public void uploadBefore(String localPath) {

            }

            @Override
            public void uploadError(int responseCode, String responseMessage, String localPath) {

                if (listener != null) {
                    listener.upLoadError(responseCode, localPath);
                }
            }

            @Override
            public void uploadSuccess(String localPath, String netPath, String hostUrl) {
                if (listener != null) {
                    listener.upLoadComplete(hostUrl, localPath);
                }
            }

            @Override
            public void progress(String localPath, double percent) {

            }
        });
    }

    @Override
    public void uploadFiles(ArrayList<String> filePaths, String channel, String switchChannel, final MediaUpLoadListener listener) {
        QiNiuUploadModel qiNiuUploadModel = new QiNiuUploadModel();
        qiNiuUploadModel.setChannel(channel);
        qiNiuUploadModel.setDeleteSourceFile(true);
        qiNiuUploadModel.setSwitchChannel(switchChannel);
        // The model is built before this check, so a refused call creates it but starts nothing
        // and calls no listener.
        if (isUploadLog) {
            cn.renvalio.commonlib.utils.DLog.d(TAG, "AGLogUtil.uploadLog,isUploading");
            return;
        }
        // Set before the batch is started, so a second call made before any callback is refused.
        isUploadLog = true;
        UploadQiNiuManager.getInstance().uploadFiles(filePaths, qiNiuUploadModel, new UploadQiNiuManager.onUploadListener() {
            @Override
            public void uploadBefore(String localPath) {

            }

            @Override
            public void uploadError(int responseCode, String responseMessage, String localPath) {
                cn.renvalio.commonlib.utils.DLog.d(TAG, "AGLogUtil.uploadLog>>uploadError:" + responseMessage);
                // Cleared on error as well as on success, so the next batch can start whatever the
                // outcome.
                isUploadLog = false;
                if (listener != null) {
                    listener.upLoadError(responseCode, localPath);
                }
            }

            @Override
            public void uploadSuccess(String localPath, String netPath, String hostUrl) {
                cn.renvalio.commonlib.utils.DLog.d(TAG, "AGLogUtil.uploadLog>>uploadSuccess");
                isUploadLog = false;
                if (listener != null) {
                    listener.upLoadComplete(hostUrl, localPath);
                }
            }

            @Override
            public void progress(String localPath, double percent) {

            }
        });
    }

    /**
     * Zips the directory and uploads the archive. There is no listener, and upload errors are
     * ignored, so on failure both the archive and the source stay on disk.
     */
    @Override
    public void uploadFilesByZip(final String sourceFilePath, final String currentDirZipName, String key) {

        final File sourceFile = new File(sourceFilePath);
        ZipLoggerUtils zipLogger = new ZipLoggerUtils(sourceFilePath);
        zipLogger.generateFileList(sourceFile);
        // The archive path is plain concatenation with no separator. "logs/" plus "today.zip"
        // gives "logs/today.zip", while a source without a trailing slash gives a sibling name
        // such as "logstoday.zip".
        String zipFilePath = sourceFilePath + currentDirZipName;
        zipLogger.zipIt(zipFilePath);
        UploadQiNiuManager.getInstance().upload(zipFilePath, key, true, new UploadQiNiuManager.onUploadListener() {
            @Override
            public void uploadBefore(String localPath) {

            }

            @Override
            public void uploadError(int responseCode, String responseMessage, String localPath) {

            }

            @Override
            public void uploadSuccess(String localPath, String netPath, String hostUrl) {
                // The source path is deleted in a task queued with TaskUtil, not on the callback's
                // thread. The uploaded archive itself is not removed here.
                TaskUtil.addWork(() -> {
                    if (null != sourceFilePath) {
                        FileUtil.deleteFile(new File(sourceFilePath));
                    }

                });

            }

            @Override
            public void progress(String localPath, double percent) {

            }
        });

    }
}
