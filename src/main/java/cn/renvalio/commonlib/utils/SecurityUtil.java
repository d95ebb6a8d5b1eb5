package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;

/** Warns the user, once per run, when the device is rooted (an su binary is present). */
public class SecurityUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
    private static boolean tipped;

    public static void tipSecurity(Activity activity) {
        if (tipped || activity == null || !isRooted()) return;
        tipped = true;
        Toast.makeText(activity, "当前设备已Root，存在安全风险，请注意保护个人信息", Toast.LENGTH_LONG).show();
    }

    static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
