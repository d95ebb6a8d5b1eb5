package cn.renvalio.downloader;

import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;

/**
 * Entry of the download library: the Application gives it its context before onCreate, its log
 * switch, and its foreground and background changes (in the background an idle download service
 * is let go).
 */
public class Downloader {
    private static Context context;
    private static volatile boolean background;

    private Downloader() {
    }

    public static void init(Context context) {
        Downloader.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setLog(boolean log) {
        FileDownloadLog.NEED_LOG = log;
    }

    public static boolean isBackground() {
        return background;
    }

    public static void background() {
        background = true;
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindServiceIfIdle();
        }
    }

    public static void foreground() {
        background = false;
    }
}
