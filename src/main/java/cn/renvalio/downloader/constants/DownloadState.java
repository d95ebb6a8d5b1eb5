/*
 * Integer codes for a download task's lifecycle, from 1 (running) to 4 (error).
 */
package cn.renvalio.downloader.constants;

public class DownloadState {
    public static final int ING = 1;  // 开始
    public static final int PAUSE = 2;  // 中途在ing
    public static final int COMPLETE = 3; // 完成
    public static final int ERROR = 4; // 报错

    /**
     * Private constructor blocks instantiation.
     */
    private DownloadState() {}
}
