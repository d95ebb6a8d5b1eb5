/*
 * String constants shared by the downloader: an action name and a key.
 */
package cn.renvalio.downloader.constants;

public class DownloaderConstants {

    public static final String DOWNLOAD_ACTION = "cn.renvalio.download";
    public static final String DOWN_LOAD_KEY = "hhDownload";
}
