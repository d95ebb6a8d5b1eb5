package cn.renvalio.lib.xcrash;

import android.content.Context;
import android.util.Log;

import cn.renvalio.init.InitHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Start-up hook of the crash capture: an uncaught exception in any thread is written to
 * files/tombstones/<time>_<process id>.java.xcrash before the previous handler gets it.
 */
public class InitXCrashSdk implements InitHelper {
    @Override
    public void onCreate(Context context) {
        final File dir = new File(context.getFilesDir(), "tombstones");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (dir.isDirectory() || dir.mkdirs()) {
                File file = new File(dir, System.currentTimeMillis() + "_" + android.os.Process.myPid() + ".java.xcrash");
                try (Writer out = new FileWriter(file)) {
                    out.write("thread: " + thread.getName() + "\n" + Log.getStackTraceString(error));
                } catch (IOException ignored) {
                    // the crash still goes to the previous handler
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
