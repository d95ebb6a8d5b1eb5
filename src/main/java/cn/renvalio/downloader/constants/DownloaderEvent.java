/*
 * Event names for download statistics reporting. Each is a fixed string naming one step, such as
 * creating, starting or cancelling a download.
 */
package cn.renvalio.downloader.constants;

public class DownloaderEvent {

    // 下载 流程 统计上报
    public static final String DOWNLOAD_STEP_RESULT = "download_step_result";

    public static final String DOWN_CW = "down_cw";  // 下载课件包并开始解压

    public static final String DOWN_RES_BEGIN = "down_res_begin"; // 业务下载前触发

    public static final String PREDOWNLOAD_CW_CREATE = "preDownload_cw_create"; //预下载课件包
    public static final String PREDOWNLOAD_CW_START = "preDownload_cw_start"; //预下载课件包开始下载
    public static final String PREDOWNLOAD_CW_CANCEL = "preDownload_cw_cancel"; //取消预下载课件包

    public static final String DOWNLOAD_CW_CANCEL = "download_cw_cancel"; //取消下载课件包并解压

    public static final String NET = "net"; // 网络状态统计

    /**
     * Event for checking whether a downloaded file already exists.
     */
    public static final String DOWN_CHECK_FILE_EXIST = "down_check_fileIsExist";

    /**
     * Event for reporting a file download speed limit.
     */
    public static final String FILEDOWNLOAD_SPEEDLIMIT = "fileDownload_speedLimit";
}
