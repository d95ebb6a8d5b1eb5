package cn.renvalio.downloader.utils;

import cn.renvalio.downloader.Downloader;
import cn.renvalio.downloader.constants.DownloaderConstants;

import java.io.File;

/**
 * The downloader's directories under the app's files dir: finished zips and resources, and the
 * files still downloading. Read after Downloader.init.
 */
public class DownloadFilePath {
    public static String ROOT = Downloader.getContext().getFilesDir().getAbsolutePath() + File.separator + DownloaderConstants.DOWN_LOAD_KEY + File.separator;
    public static String PEPPA_ROOM_RESOURCE = ROOT + "resource";
    public static String PEPPA_ROOM_TMP = ROOT + "tmp";

    private DownloadFilePath() {
    }
}
