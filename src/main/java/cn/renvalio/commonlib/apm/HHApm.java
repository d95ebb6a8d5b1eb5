package cn.renvalio.commonlib.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.gray.GrayListener;
import cn.renvalio.gray.GrayManager;
import cn.renvalio.storage.StorageModule;

import java.util.HashMap;
import java.util.Map;

/**
 * App performance monitoring: the main process's session (from its start or a new sid), and, when the gray
 * switch "apm_dev_info" is on, one report per session of the device's memory and cores.
 */
public class HHApm {
    static final String GRAY_DEV_INFO = "apm_dev_info";
    private static long sessionStartTime;
    private static volatile boolean devInfoSent;

    private HHApm() {
    }

    public static void onAppStart() {
        sessionStartTime = SystemClock.elapsedRealtime();
    }

    public static void onAppCreateNewSid() {
        sessionStartTime = SystemClock.elapsedRealtime();
        devInfoSent = false;
    }

    /** Told when the gray switches change: sends the device report of the session once allowed. */
    public static GrayListener getUpDevGrayListener() {
        return () -> {
            if (!devInfoSent && GrayManager.INSTANCE.canUse(GRAY_DEV_INFO, false)) {
                devInfoSent = true;
                uploadDevInfo();
            }
        };
    }

    static void uploadDevInfo() {
        Context context = StorageModule.getContext();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        Map<String, Object> map = new HashMap<>();
        map.put("total_mem", memory.totalMem);
        map.put("avail_mem", memory.availMem);
        map.put("low_memory", memory.lowMemory);
        map.put("cpu_cores", Runtime.getRuntime().availableProcessors());
        map.put("sdk", Build.VERSION.SDK_INT);
        map.put("session_time", SystemClock.elapsedRealtime() - sessionStartTime);
        EventUtil.addEventIts("info", "apm", "dev_info", map);
    }
}
