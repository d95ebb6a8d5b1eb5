/*
 * Integer tags naming which feature started a download, numbered 0 to 3.
 */
package cn.renvalio.downloader.constants;

public class DownloadSourceType {

    public static final int SOURCE_PRE_DOWNLOAD = 0; // 系统下载
    public static final int SOURCE_IM = 1; // IM资源下载
    public static final int SOURCE_PROGRAM = 2;  // 动画下载
    public static final int SOURCE_CW = 3; // ClassWare 课件包下载

    /**
     * Private constructor keeps this constants holder from being instantiated.
     */
    private DownloadSourceType() {}
}
