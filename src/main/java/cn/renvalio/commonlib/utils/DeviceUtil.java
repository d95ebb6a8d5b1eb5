/*
 * Holds device-model checks that callers use to pick workarounds: each reads the model string from
 * Utils.getSystemModel and compares it by exact, case-sensitive equality against hard-coded names.
 * Every check returns false for a null or empty model before anything else runs.
 * isNeedSetSurfaceView also accepts low-end devices per Utils.isLowdevices, and
 * specialCameraOrientationUse0 also accepts any device when its gray switch is on.
 */
package cn.renvalio.commonlib.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.renvalio.commonlib.loggerUtils.LoggerUtil;
import cn.renvalio.gray.GrayManager;

/**
 * 相机旋转提取工具类
 */
public class DeviceUtil {
    private DeviceUtil() {
    }


    /**
     * 低端设备及部分机型需要设置surfaceView
     */
    public static boolean isNeedSetSurfaceView() {

        String model = Utils.getSystemModel();
        Log.i("deviceUtils", "model:  " + model);
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        // Low-end devices qualify whatever their model; otherwise the model must equal one listed
        // name exactly, so a different case or suffix does not match.
        if  (Utils.isLowdevices() || "Redmi Note 4X".equals(model)
                || "EML-AL00".equals(model) || "BLN-AL40".equals(model) || "STK-AL00".equals(model)
                || "WAS-TL10".equals(model) || "WAS-AL00".equals(model) || "MX6".equals(model)) {
            return true;
        }
        return false;
    }


    /**
     * F1A600 机型需要特殊处理相机朝向
     */
    public static boolean isSpecialCameraOrientation() {

        String model = Utils.getSystemModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        if ("F1A600".equals(model)) {
            LoggerUtil.logInfo("DeviceUtil","isSpecialCameraOrientation","F1A600");
            return true;
        }

        return false;
    }

    /**
     * X-01 机型需要特殊处理相机朝向
     */
    public static boolean isX01CameraOrientation() {

        String model = Utils.getSystemModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        if ("X-01".equals(model)) {
            LoggerUtil.logInfo("DeviceUtil","isSpecialCameraOrientation","X-01");
            return true;
        }

        return false;
    }

    /**
     * 这些机型改用MediaMetadataRetriever获取视频信息
     */
    public static boolean isUseMediaMetadataRetriever() {
        String model = Utils.getSystemModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        // Both T20 variants are listed separately because matching is exact.
        if ("T20(T2E1)".equals(model) || "T20(T2E2)".equals(model) || "rk3368-box".equals(model) || "MagicBox_M22".equals(model)) {
            return true;
        }

        return false;

    }

    /**
     * XDH-25-B3 机型调节音量时需隐藏系统UI
     */
    public static boolean isAdjustStreamVolumeHideSystemUI(){

        String model = Utils.getSystemModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        if ("XDH-25-B3".equals(model)) {
            return true;
        }

        return false;

    }

    public static boolean specialCameraOrientationUse0() {
        String model = Utils.getSystemModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        // The gray switch defaults to false; when on, it returns true for every non-empty model,
        // while an empty model still gets false because that check runs first.
        boolean canuse = GrayManager.INSTANCE.canUse("specialCameraOrientationUse0", false);
        if (canuse) {
            return true;
        }

        if ("ZPD1401".equals(model)) {
            return true;
        }

        return false;
    }
}
