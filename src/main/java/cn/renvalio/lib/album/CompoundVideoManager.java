/*
 * Downloads a source video, an optional QR-code clip and a list of audio clips named in a JSON-RPC
 * request, then runs a chain of FFmpeg commands built by CompoundVideoUtils to produce a video in
 * the public DCIM folder and hand it to the media scanner. One shared instance holds the state for
 * one job at a time. compoundVideoToAlbum stores the request and callback, and startWorking makes
 * a temp folder named by a time tag, checks the parameters and queues the downloads. Each stage's
 * finish callback starts the next: downloads, audio merge, audio replacement, concat, scan. Every
 * ending, success or failure, goes through completeAndBackRoRes, which answers the caller once and
 * deletes the temp folder, while progress is posted on EventBus.
 */
package cn.renvalio.lib.album;

import android.Manifest;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.audioplayer.audioplayercallback.ResponseCallBack;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse;
import cn.renvalio.commonlib.loggerUtils.LoggerUtil;
import cn.renvalio.commonlib.model.messageevent.RenvaLioPlanetTastMessageEvent;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.FileUtil;
import cn.renvalio.commonlib.utils.PermissionUtils;
import cn.renvalio.commonlib.utils.download.DownLoadManager;
import cn.renvalio.commonlib.utils.download.DownLodFileModel;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All job state lives in instance fields of the single shared instance, so only one job can be
 * tracked at a time; isWorking guards entry and is cleared by completeAndBackRoRes and
 * destroyWorkSpace.
 */
public class CompoundVideoManager {
    private static final String TAG = "CompoundVideoManager";
    // params
    private static final String START_WORKING_ERROR = "startWorkingError";
    private static final String COMPOUND_VIDEO_NAME = "rstv";
    private static final String COMPOUND_AUDIIO_NAME = "rsta";
    private static final String SOURCE_VIDEO_NAME = "sv";
    private static final String SOURCE_AUDIO_NAME = "sa";
    private static final String WATER_MARKED_VIDEO_NAME = "watv";
    private static final String WATER_LOGO = "logo.png";
    private static final String VIDIO_TYPE = ".mp4";
    private static final String AUDIO_TYPE = ".mp3";
    /**
     * Names the job's temp subfolder and prefixes every path getter. startWorking replaces it with
     * the current millisecond time before any path is built, and destroyWorkSpace deletes the
     * folder of whatever tag is current.
     */
    private String mTimeTag = "temp";
    // data
    private ResponseCallBack responseCallBack;
    /**
     * Holds every queued download for the job; cancelCompoundVideoToAlbum walks it to cancel each
     * task by its ID, which is set to the download URL.
     */
    private List<DownLodFileModel> downLodFileModelList = new ArrayList<>();
    /**
     * Maps each local audio file path to its start time in seconds. The LinkedHashMap keeps the
     * audioUrlArray order for the merge command, and its size is the N that splits the audio share
     * of the download progress.
     */
    private HashMap<String, Double> audioPosition = new LinkedHashMap<>();
    /**
     * Successful downloads so far; the audio merge starts when this equals the number of queued
     * tasks.
     */
    private int downLoadSucNum = 0;
    private JsonRpcRequest request;
    /**
     * Progress as a percentage from 0 to 100; updateProgress publishes it divided by 100.
     */
    private double mProgress = 0;
    private boolean isWorking = false;
    private static final String VERSION = "0.1.0";
    private static final String ON_PROGRESS_UPDATE =  "/media/compoundVideo/progress";
    private static final int REQUST_CODE_SDCARD = 444;
    private String[] manifestPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These types select the progress weight each finished download adds in downLoadFile.
     */
    private static final int FILE_TYPE_VIDEO = 0X001;
    private static final int FILE_TYPE_AUDIO = 0X002;
    private static final int FILE_TYPE_LOGO_VIDEO = 0X003;
    private static final int FILE_TYPE_LOGO_PIC = 0X004;

    private static class Holder {
        private static CompoundVideoManager sInstance = new CompoundVideoManager();
    }

    /**
     * Runs once, since the instance is created lazily by Holder on the first getInstance call.
     */
    private CompoundVideoManager() {
        RxFFmpegInvoke.getInstance().setDebug(false);
    }

    public static CompoundVideoManager getInstance() {
        return Holder.sInstance;
    }

    public static String getVersion() {
        return VERSION;
    }

    public void compoundVideoToAlbum(
            FragmentActivity activity,
            JsonRpcRequest request,
            ResponseCallBack responseCallBack) {

        // A second call while a job runs is rejected with -32013, leaving the running job as it is.
        if (isWorking) {
            LoggerUtil.logError(TAG, "compoundVideoToAlbum", "maybe double click");
            try {
                // The reply is built from the new request and sent to the new callback, while the
                // fields still point at the running job's request and callback.
                responseCallBack.onResponseCallBack(buildResponse(request, false, -32013, "maybe double click"));
            } catch (JSONException e) {
                DLog.e(TAG, e.getMessage());
            }
            return;
        }

        // Stored before the permission check so that the failure reply below reaches this caller;
        // completeAndBackRoRes does nothing while either field is null.
        this.responseCallBack = responseCallBack;
        this.request = request;

        if (!isHasSDCardPerMission(activity)) {
            // A missing write permission ends the call with code -1 before any folder or download
            // is created.
            completeAndBackRoRes(false, -1, "no SD card permission");
            return;
        }

        startWorking();
    }

    public void cancelCompoundVideoToAlbum() {
        try {
            RxFFmpegInvoke.getInstance().exit();
            for (int index = 0; index < downLodFileModelList.size(); index++) {
                String taskID = downLodFileModelList.get(index).getTaskID();
                DownLoadManager.getInstance().cancal(taskID);
            }
            destroyWorkSpace();
        } catch (Exception e) {
            LoggerUtil.logError(TAG, "cancelCompoundVideoToAlbum", e.getMessage());
        }
    }

    private boolean isHasSDCardPerMission(FragmentActivity activity) {
        return PermissionUtils.checkPermissions(activity, manifestPermission);
    }

    private void startWorking() {
        isWorking = true;
        mProgress = 0;
        // Must come before ensureWorkSpace, because the folder, the concat list and every path
        // getter are built from this tag.
        mTimeTag = String.valueOf(System.currentTimeMillis());
        this.downLodFileModelList.clear();
        this.audioPosition.clear();
        // init workSpace
        if (!ensureWorkSpace()) {
            // ensureWorkSpace has already sent the -32028 reply and cleared the job, so there is
            // nothing left to do here.
            return;
        }
        // optString returns an empty string for a missing key, so a missing videoUrl is caught by
        // the isEmpty check below; optJSONArray returns null for a missing or non-array value.
        String videoUrl = request.params.optString("videoUrl");
        String qrCodeUrl = request.params.optString("QRCodeUrl");
        JSONArray positionArray = request.params.optJSONArray("coordinate");
        JSONArray urlArray = request.params.optJSONArray("audioUrlArray");
        if (request.params != null) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("params", request.params.toString());
            EventUtil.addEventIts("info", TAG, "start", info);
            LoggerUtil.logInfo(TAG, "startWorking", request.params.toString());
        }
        // check params
        if (TextUtils.isEmpty(videoUrl)) {
            completeAndBackRoRes(false, -32033, "params error videoUrl is null");
            return;
        }

        // The video task is always queued first, saved as sv_<tag>.mp4, and adds a progress weight
        // of 4 when it finishes.
        DownLodFileModel videoUrlModel = new DownLodFileModel();
        videoUrlModel.setDesc(videoUrl);
        videoUrlModel.setDownloadUrl(videoUrl);
        videoUrlModel.setFileType(FILE_TYPE_VIDEO);
        videoUrlModel.setFilePath(getSourceVideoPath());
        videoUrlModel.setTaskID(videoUrl);
        this.downLodFileModelList.add(videoUrlModel);
        // qrCode
        if (TextUtils.isEmpty(qrCodeUrl)) {
            // A missing QR code is only logged; ensureWorkSpace leaves the second entry out of the
            // concat list in the same case, so the output is the compound video alone.
            LoggerUtil.logError(TAG, "qRCodeUrl", "qRCodeUrl is null");
        } else {
            DownLodFileModel qrCodeFileModel = new DownLodFileModel();
            qrCodeFileModel.setFilePath(getLastFrameVideoPath());
            qrCodeFileModel.setDownloadUrl(qrCodeUrl);
            qrCodeFileModel.setFileType(FILE_TYPE_LOGO_VIDEO);
            qrCodeFileModel.setTaskID(qrCodeUrl);
            this.downLodFileModelList.add(qrCodeFileModel);
        }

        // check audio url
        int positionSize = 0;
        int audioUrlArrayLength = 0;
        if (positionArray == null) {
            LoggerUtil.logError(TAG, START_WORKING_ERROR, "coordinate is null");
        } else  {
            positionSize = positionArray.length();
        }
        try {
            // A null urlArray throws NullPointerException here, which leaves the length at 0.
            audioUrlArrayLength = urlArray.length();
        } catch (NullPointerException e) {
            LoggerUtil.logError(TAG, START_WORKING_ERROR, "audioUrlArray is null");
        }

        if (positionSize != audioUrlArrayLength) {
            String error = "{positionSize:" + positionSize + "; audioUrlArrayLength:" + audioUrlArrayLength + "}";
            LoggerUtil.logError(TAG, START_WORKING_ERROR, error);
            completeAndBackRoRes(false, -32033, "params error" + error);
            return;
        }

        for (int index =0; index < audioUrlArrayLength; index++) {
            double position;
            try {
                // Example: an Integer 3 gives a start of 3.0 s, and the string "1500" gives 1500 /
                // 1000 = 1.5 s. Any element that is neither Integer nor String fails the cast and
                // ends the job with -32030.
                Object positionObj = positionArray.get(index);
                if (positionObj instanceof Integer) {
                    // 以秒为单位的currentTime
                    position = ((Integer)positionObj).intValue();
                } else {
                    // 字符串按毫秒处理，需要除以1000
                    position = Double.parseDouble((String) positionObj) / 1000.d;
                }
            } catch (Exception e) {
                LoggerUtil.logError(TAG, START_WORKING_ERROR, e.getMessage());
                completeAndBackRoRes(false, -32030, "startWorkingError:" + e.getMessage());
                return;
            }

            String audioUrl;
            try {
                // A non-string element fails the cast and ends the job with -32029; nothing has
                // been downloaded yet, so destroyWorkSpace only drops the models queued so far.
                audioUrl = (String)urlArray.get(index);
            } catch (Exception e) {
                LoggerUtil.logError(TAG, "audioUrlArrayError", e.getMessage());
                completeAndBackRoRes(false, -32029, "audioUrlArrayError");
                return;
            }

            DownLodFileModel audioModel = new DownLodFileModel();
            // The index in the name keeps each path distinct even when two entries share a URL;
            // for example, index 2 gives sa2_<tag>.mp3 in the tag folder.
            String filePath = getAbsolutePath(SOURCE_AUDIO_NAME + index + "_" + mTimeTag + AUDIO_TYPE);
            audioModel.setFilePath(filePath);
            // hashMap put
            this.audioPosition.put(filePath, position);

            audioModel.setDownloadUrl(audioUrl);
            audioModel.setDesc(audioUrl);
            audioModel.setFileType(FILE_TYPE_AUDIO);
            audioModel.setTaskID(audioUrl);
            this.downLodFileModelList.add(audioModel);
        }

        // Downloads start only after every parameter has passed its check, so an early return
        // above leaves no task in flight.
        downLoadFile(downLodFileModelList);
    }

    private String getSourceVideoPath() {
        return getAbsolutePath(SOURCE_VIDEO_NAME + "_" + mTimeTag + VIDIO_TYPE);
    }

    private String getCompoundedTxtFile() {
        return getAbsolutePath( mTimeTag + "concat.txt");
    }

    private String getCompoundVideoPath() {
        return getAbsolutePath(COMPOUND_VIDEO_NAME + "_" + mTimeTag + VIDIO_TYPE);
    }

    private String getCompoundAudioPath() {
        return getAbsolutePath(COMPOUND_AUDIIO_NAME + "_" + mTimeTag + AUDIO_TYPE);
    }

    private String getWaterMarkLogoPath() {
        return getAbsolutePath( mTimeTag + WATER_LOGO);
    }

    private String getWaterMarkedVideoPath() {
        return getAbsolutePath(WATER_MARKED_VIDEO_NAME + "_" + mTimeTag + VIDIO_TYPE);
    }

    private String getLastFrameVideoPath() {
        return getAbsolutePath(mTimeTag + "last" + VIDIO_TYPE);
    }

    private String getTheLastResultVideoPath() {
        // Written to the public DCIM folder, outside the temp folder, so the result survives
        // destroyWorkSpace.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + mTimeTag + "renvalio" + VIDIO_TYPE;
    }

    /**
     * mkdir creates only one level, so the base folder is made before the tag subfolder. A folder
     * that cannot be made shows up as an exception when the concat list is written, which ends the
     * job with -32028.
     */
    private boolean ensureWorkSpace() {
        try {
            File folder = new File(Constants.FilePath.COMPOUND_VIDEO_TEMP);
            if (!folder.exists()) {
                folder.mkdir();
            }
            File subFolder = new File(Constants.FilePath.COMPOUND_VIDEO_TEMP + File.separator + mTimeTag);
            if (!subFolder.exists()) {
                subFolder.mkdir();
            }

            // init concat txt
            File concatTxt =  new File(getCompoundedTxtFile());
            BufferedWriter writer = null;
            try {
                // createNewFile returns false when the file already exists; that is only logged,
                // and the FileWriter below then overwrites the file.
                if (!concatTxt.createNewFile()) {
                    DLog.e(TAG, "create file error " + concatTxt.getAbsolutePath());
                }
                writer = new BufferedWriter(new FileWriter(concatTxt));
                // Concat order is the compound video first, then the last-frame video downloaded
                // from QRCodeUrl when one is given. The list can be written before any download
                // because both paths depend only on mTimeTag.
                writer.write("file '" + getCompoundVideoPath() + "'");
                // Uses the same QRCodeUrl test as startWorking, so the concat list has a second
                // entry exactly when a QR download is queued.
                if (!TextUtils.isEmpty(request.params.optString("QRCodeUrl"))) {
                    writer.write("\n");
                    writer.write("file '" + getLastFrameVideoPath() + "'");
                }

                writer.flush();
                writer.close();
                // Nulled after closing so that the finally block does not close the writer a
                // second time.
                writer = null;
            } catch (Exception e) {
                LoggerUtil.logError(TAG, "ensureWorkSpaceMakeFile", e.getMessage());
                completeAndBackRoRes(false, -32028, "ensureWorkSpaceMakeFile:" + e.getMessage());
                return false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
                }
            }

            // result video folder
            File screenVideoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());

            if (!screenVideoFolder.exists()) {
                screenVideoFolder.mkdir();
            }
            return true;

        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Clearing request and callback turns any later completeAndBackRoRes call into a no-op; this
     * silences late FFmpeg or download callbacks after a cancel or a first failure. Only the
     * current tag's folder is deleted.
     */
    private void destroyWorkSpace() {
        isWorking = false;
        this.audioPosition.clear();
        this.downLodFileModelList.clear();
        this.request = null;
        this.responseCallBack = null;
        FileUtil.deleteFile(new File(Constants.FilePath.COMPOUND_VIDEO_TEMP + File.separator + mTimeTag));
    }

    public String getAbsolutePath(String file) {
        // Example: file sv_<tag>.mp4 resolves to COMPOUND_VIDEO_TEMP/<tag>/sv_<tag>.mp4.
        return Constants.FilePath.COMPOUND_VIDEO_TEMP + File.separator + mTimeTag + File.separator + file;
    }

    /**
     * download files, update progress up to 7%
     */
    private void downLoadFile(List<DownLodFileModel> downLodFileModels) {
        final long startTime = System.currentTimeMillis();
        // Captured when the downloads start; success compares the running count against this
        // value.
        final int taskSize = downLodFileModels.size();
        this.downLoadSucNum = 0;
        DownLoadManager.getInstance().createMultiFileDownLoadTasks(downLodFileModels, new DownLoadManager.FileDownLoadListener() {
            @Override
            public void success(DownLodFileModel downLodFileModel) {
                downLodFileModel.setDownLoadSuccess(true);
                downLoadSucNum++;
                switch (downLodFileModel.getFileType()) {
                    case FILE_TYPE_AUDIO: {
                        // audio: 2， video: 4, qr: 1
                        try {
                            // Worked numbers for the download progress, which totals 7 when a QR
                            // code is present (6 without). The N audios share 2, so each adds
                            // 2 / N: with 3 audios each adds 0.667, so the audios add 2, the video
                            // 4 and the QR 1.
                            int audioSize = Math.max(audioPosition.size(), 1);
                            mProgress += (double) 2 / audioSize;
                        } catch (ArithmeticException e) {
                            LoggerUtil.logError(TAG, "downloadFileArithmeticException", e.getMessage());
                        }
                        break;
                    }
                    case FILE_TYPE_VIDEO: {
                        // video
                        mProgress += 4.0d;
                        break;
                    }
                    case FILE_TYPE_LOGO_PIC: {
                        mProgress += 1.0d;
                        break;
                    }
                    case FILE_TYPE_LOGO_VIDEO:{
                        mProgress += 1.0d;
                        break;
                    }
                    default:{
                    }
                }
                updateProgress();
                // Completion is counted, so order does not matter. A download reported through
                // error never adds to the count, so the merge starts only when every task has
                // succeeded.
                if (downLoadSucNum == taskSize) {
                    LoggerUtil.logInfo(TAG, "downloadFileSuccess", String.valueOf(System.currentTimeMillis() - startTime));
                    startMergeAudio();
                }
            }

            @Override
            public void progress(DownLodFileModel downLodFileModel, long progress, long max, float percent) {

            }

            @Override
            public void error(DownLodFileModel downLodFileModel,int code, String msg) {
                // 后续的异常都不做回调
                LoggerUtil.logInfo(TAG, "downloadFileSuccessDownload", "errorCode:" + code + " errorMessage:" + msg);
                // The first error answers the caller and clears the job; later errors find the
                // callback null and send nothing.
                completeAndBackRoRes(false, -32027, "downloadFileSuccessDownload failed:" + downLodFileModel.getDownloadUrl());
            }
        },"downLoadFile", null);
    }

    /**
     * merge audio, then replace the audio of the video
     * progress from 7% up to about 97%
     */
    private void startMergeAudio() {
        LoggerUtil.logInfo(TAG, "startMergeAudio", "start");
        final long startTime = System.currentTimeMillis();
        // Sets the 7 reached by the downloads with a QR clip (6 without), whatever fractional sum
        // the audio shares left behind.
        mProgress = 7.0d;
        updateProgress();
        // Built from the audio path-to-seconds map in queue order, the downloaded source video,
        // and the path of the merged audio output.
        final String[] cmd = CompoundVideoUtils.compoundAudio(this.audioPosition, getSourceVideoPath(), getCompoundAudioPath());
        RxFFmpegInvoke.getInstance().runCommand(cmd, new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LoggerUtil.logInfo(TAG, "startMergeAudioonFinish", String.valueOf(System.currentTimeMillis() - startTime));
                // Each stage starts the next only from onFinish, so a cancel or error anywhere
                // stops the chain.
                startReplaceTheVideoOfAudio();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (progress > 0 && progress < 100) {
                    // Maps FFmpeg progress from 1 to 99 onto 7.9 to 96.1 percent; for example, 50
                    // gives 7 + 45 = 52.0, published as 0.52. The values 0 and 100 are ignored.
                    mProgress = 7.0d + progress * 0.9;
                    updateProgress();
                }
            }

            @Override
            public void onCancel() {
                LoggerUtil.logInfo(TAG, "startMergeAudio", "startMergeAudioOnCancel");
                completeAndBackRoRes(false, -32052, "startMergeAudioOnCancel");
            }

            @Override
            public void onError(String e) {
               LoggerUtil.logError(TAG, "startMergeAudio", "startMergeAudiostartMergeAudioOnError:" + e);
                completeAndBackRoRes(false, -32052, "startMergeAudioOnError:" + e);
            }
        });
    }

    /**
     * return the compound video
     */
    private void startReplaceTheVideoOfAudio() {
        // Set without publishing; the next value the listener sees is 99, after the concat.
        mProgress = 98.0d;
        // Reads the source video and the merged audio and writes the compound video, which is the
        // first entry in the concat list.
        final String[] cmd = CompoundVideoUtils.replaceVideoOfAudio(getSourceVideoPath(), getCompoundAudioPath(), getCompoundVideoPath());
        RxFFmpegInvoke.getInstance().runCommand(cmd, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                LoggerUtil.logInfo(TAG, "startReplaceTheVideoOfAudio", "startReplaceTheVideoOfAudioonFinish");
                startConcatTwoVideo();
            }

            @Override
            public void onProgress(int progress, long progressTime) {

            }

            @Override
            public void onCancel() {
                LoggerUtil.logInfo(TAG, "startReplaceTheVideoOfAudio", "startReplaceTheVideoOfAudioOnCancel");
                completeAndBackRoRes(false, -32052, "startReplaceTheVideoOfAudio onCancel:");
            }

            @Override
            public void onError(String e) {
                LoggerUtil.logError(TAG, e, "startReplaceTheVideoOfAudioOnError:" + e);
                completeAndBackRoRes(false, -32052, "startReplaceTheVideoOfAudio onError:" + e);
            }
        });
    }

    private void startWaterMark() {
        final long startTime = System.currentTimeMillis();
        mProgress = 30.0d;
        updateProgress();
        String[] cmd = CompoundVideoUtils.getWatermarkCMD(getCompoundVideoPath(), getWaterMarkLogoPath(), getWaterMarkedVideoPath());
        RxFFmpegInvoke.getInstance().runCommand(cmd, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                LoggerUtil.logInfo(TAG, "startWaterMarkonFinish", String.valueOf(System.currentTimeMillis() - startTime));
                startConcatTwoVideo();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (progress > 0 && progress < 100) {
                    mProgress = 30.0d + 0.69d * progress;
                    updateProgress();
                }
            }

            @Override
            public void onCancel() {
                LoggerUtil.logError(TAG, "startWaterMarkonCancel", "onCancel");
                completeAndBackRoRes(false, -32053, "startWaterMark onCancel:");
            }

            @Override
            public void onError(String e) {
                LoggerUtil.logError(TAG, "startWaterMarkonError", "onError:" + e);
                completeAndBackRoRes(false, -32053, "startWaterMark onError:" + e);
            }
        });
    }

    private void startConcatTwoVideo() {
        final long startTime = System.currentTimeMillis();
        // Reads the list written by ensureWorkSpace (the compound video, then the QR clip when
        // present) and writes straight to the DCIM result path.
        String[] cmd = CompoundVideoUtils.concatTwoVideos(getCompoundedTxtFile(), getTheLastResultVideoPath());
        RxFFmpegInvoke.getInstance().runCommand(cmd, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                LoggerUtil.logInfo(TAG, "startConcatTwoVideoonFinish", String.valueOf(System.currentTimeMillis() - startTime));
                // 99 is reached only after the final file exists, leaving 100 for the scan step.
                mProgress = 99.0d;
                updateProgress();
                updateVideoToSysCamera();
            }

            @Override
            public void onProgress(int progress, long progressTime) {

            }

            @Override
            public void onCancel() {
                LoggerUtil.logInfo(TAG, "startConcatTwoVideoonCancel", String.valueOf(System.currentTimeMillis() - startTime));
                completeAndBackRoRes(false, -32054, "startConcatTwoVideo onCancel:");
            }

            @Override
            public void onError(String e) {
                LoggerUtil.logInfo(TAG, "startConcatTwoVideoonError", String.valueOf(System.currentTimeMillis() - startTime));
                completeAndBackRoRes(false, -32054, "startConcatTwoVideo onError:" + e);
            }
        });
    }

    private void updateVideoToSysCamera() {
        // Scans the new video in DCIM so it shows up in the system gallery.
        MediaScannerConnection.scanFile(App.appContext,
                new String[]{getTheLastResultVideoPath()},
                null,
                null);

        // Published as 1.0; the scan above runs asynchronously and the success reply does not wait
        // for it.
        mProgress = 100.0f;
        updateProgress();
        // After the reply, completeAndBackRoRes deletes the temp folder, while the DCIM file
        // stays.
        completeAndBackRoRes(true, 0, "");
    }

    /**
     * The single exit for every outcome. It acts only while both request and callback are set, and
     * destroyWorkSpace clears them, so each job is answered at most once. If building or sending
     * the reply fails, the workspace is still deleted.
     */
    private void completeAndBackRoRes(boolean isOK, int code, String msg) {
        if (responseCallBack != null && request != null) {
            try {
                isWorking = false;
                JsonRpcResponse response = buildResponse(request, isOK, code, msg);
                responseCallBack.onResponseCallBack(response);
                destroyWorkSpace();
            } catch (Exception e) {
                destroyWorkSpace();
            }
        }
    }

    private static JsonRpcResponse buildResponse(JsonRpcRequest request, boolean isOK, int code, String msg) throws JSONException {
        // Example: a failure gives {"isSuccess":false,"code":-32033,"message":"params error
        // videoUrl is null"}, while success carries only "isSuccess":true.
        JsonRpcResponse response = new JsonRpcResponse(request);
        JSONObject result = new JSONObject();
        result.put("isSuccess", isOK);
        if (!isOK) {
            result.put("code", code);
            result.put("message", msg);
        }

        response.result = result;
        return response;
    }

    private void updateProgress() {
        try {
            // Logs the percentage itself rounded to three decimals, for example 4.6667 as 4.667.
            DLog.d(TAG, "updateProgress:" + Double.valueOf(String.format(Locale.US, "%.3f", mProgress / 1.00)));
            RenvaLioPlanetTastMessageEvent event = new RenvaLioPlanetTastMessageEvent();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("endpoint", ON_PROGRESS_UPDATE);
            // 此处的progress 需要保留小数位3位：
            JSONObject message = new JSONObject();
            // Example: mProgress 52.0 is published as 0.52, and 4.6667 as 0.047. Locale.US keeps
            // the decimal point a dot, which Double.valueOf needs to parse the formatted string.
            message.put("progress", Double.valueOf(String.format(Locale.US, "%.3f", mProgress / 100.00)));
            jsonObject.put("message", message);
            event.setJsonObject(jsonObject);
            // Listeners on the default EventBus receive the progress under the ON_PROGRESS_UPDATE
            // endpoint path.
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            DLog.e(TAG, e.getMessage());
        }
    }

}
