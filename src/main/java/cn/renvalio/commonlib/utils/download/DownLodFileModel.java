/*
 * A plain mutable bean without checks; DownLoadManager uses each instance as its task's tag, fills
 * in an empty filePath and passes the same instance to every listener callback.
 */
package cn.renvalio.commonlib.utils.download;

/**
 * One file to download: where from and to, and what it is (package id, version, type, hash).
 * A negative fileType or packageType means unset.
 */
public class DownLodFileModel {
    /**
     * Key of the task in DownLoadManager, which cancal takes; when null or empty the downloadUrl
     * serves as the key.
     */
    private String taskID;
    private String id;
    private String version;
    private String desc;
    /**
     * With no taskID, models sharing a url share one key, so the later task replaces the earlier
     * in the manager's map.
     */
    private String downloadUrl;
    /**
     * When empty, DownLoadManager sets it to saveDir (or the downloader's tmp dir) plus the file
     * name before the task starts.
     */
    private String filePath;
    /**
     * Read only when filePath is empty; if this is empty too, the MD5 of downloadUrl names the
     * file.
     */
    private String fileName;
    private String hash;
    private int fileType = -1;
    private int packageType = -1;
    private boolean downloadV2;
    private boolean downLoadSuccess;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public boolean isDownloadV2() {
        return downloadV2;
    }

    public void setDownloadV2(boolean downloadV2) {
        this.downloadV2 = downloadV2;
    }

    public boolean isDownLoadSuccess() {
        return downLoadSuccess;
    }

    public void setDownLoadSuccess(boolean downLoadSuccess) {
        this.downLoadSuccess = downLoadSuccess;
    }
}
