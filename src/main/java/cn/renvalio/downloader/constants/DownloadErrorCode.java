/*
 * Integer error codes for download failures; one is negative, the others positive.
 */
package cn.renvalio.downloader.constants;

public class DownloadErrorCode {
    public static final int ERR_FILE_COPY = 20000;

    public static final int ERR_NO_SPACE = -1300;

    public static final int ERR_DOWN_NO_NETWORK = 20005;  // 下载时无网络
}
