package cn.renvalio.commonlib.apm.io;

import android.os.Environment;
import android.os.StatFs;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.gray.GrayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * IO monitoring, started with the SDKs: when the gray switch "io_apm" is on (the default), IO
 * errors are counted by IOErrorDetector, and a data partition with less than 100 MB free is
 * reported.
 */
public class HHIOApm {
    static final long LOW_SPACE_BYTES = 100L * 1024 * 1024;

    private HHIOApm() {
    }

    public static void initIOAPM() {
        IOErrorDetector.enabled = GrayManager.INSTANCE.canUse("io_apm", true);
        if (!IOErrorDetector.enabled) {
            return;
        }
        long free = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        if (free < LOW_SPACE_BYTES) {
            Map<String, Object> map = new HashMap<>();
            map.put("free_size", free);
            EventUtil.addEventIts("warn", "io_apm", "low_space", map);
        }
    }
}
