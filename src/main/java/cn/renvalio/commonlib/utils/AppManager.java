package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zenmerel.chinese.databinding.DialogAppUpdateBinding;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.model.AppEntity;
import cn.renvalio.gray.GrayManager;

/**
 * App-level state: the values sent with every event (the app ext, with the session id), the flags
 * set from gray switches, and the app update offered by the gray switch "AppUpdate".
 */
public class AppManager {
    private static final String TAG = "AppManager";
    public static final String UPGRADE_FORCE = "force";
    public static final String UPGRADE_OPTIONAL = "optional";

    /** Homework image uploads open the native screen instead of the H5 page (gray switch). */
    public static boolean useNativeUploadHomework = false;

    private static WeakReference<Dialog> updateDialog;

    private AppManager() {
    }

    public interface CheckAppUpDateListener {
        void onCheckAppUpDateFinish(boolean isSuccess);

        /** type is "apk" when the url is an apk, else "h5" (a page to open). */
        void showDialogType(String type, AppEntity entity);

        /** True when the listener shows the update itself instead of the default dialog. */
        boolean isIncepterShowDialog();
    }

    public static void saveAppExt(String key, String value) {
        EventUtil.saveAppExt(key, value);
    }

    public static String getAppSid() {
        return EventUtil.getAppExt("event_sid");
    }

    /** Called once the gray switches are fetched: re-reads the flags kept here. */
    public static void checkGraySwitch() {
        useNativeUploadHomework = GrayManager.INSTANCE.canUse("useNativeUploadHomework", false);
    }

    /**
     * Looks for an update newer than this app; shows it through the listener when it wants to,
     * else in the default dialog when showDialog is set. The listener always hears the end.
     */
    public static void checkAppUpDate(Activity activity, boolean showDialog, CheckAppUpDateListener listener) {
        boolean checked = true;
        try {
            AppEntity entity = getUpdateFromGraySwitch();
            String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (hasUpdate(entity, current)) {
                if (listener != null && listener.isIncepterShowDialog()) {
                    listener.showDialogType(downloadType(entity), entity);
                } else if (showDialog) {
                    showUpdateDialog(activity, entity);
                }
            }
        } catch (Exception e) {
            DLog.e(TAG, "checkAppUpDate: " + e.getMessage());
            checked = false;
        }
        if (listener != null) {
            listener.onCheckAppUpDateFinish(checked);
        }
    }

    public static void showUpdateDialogCallBack(Activity activity, CheckAppUpDateListener listener) {
        checkAppUpDate(activity, true, listener);
    }

    /** The update dialog; a forced update cannot be closed. One dialog at a time. */
    public static void showUpdateDialog(final Activity activity, AppEntity entity) {
        if (activity == null || activity.isFinishing() || entity == null || entity.getApp_version() == null) {
            return;
        }
        Dialog showing = updateDialog == null ? null : updateDialog.get();
        if (showing != null && showing.isShowing()) {
            return;
        }
        final AppEntity.AppVersionBean version = entity.getApp_version();
        final boolean force = UPGRADE_FORCE.equals(version.getUpgradeType());
        DialogAppUpdateBinding binding = DialogAppUpdateBinding.inflate(activity.getLayoutInflater());
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.setCancelable(!force);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        binding.installNewAppSubTitle.setText(TextUtils.isEmpty(version.getVersion())
                ? "" : activity.getString(R.string.app_update_version, version.getVersion()));
        binding.appUpdateDescTv.setText(version.getDescription());
        binding.appUpdateCloseBtn.setVisibility(force ? View.GONE : View.VISIBLE);
        binding.appUpdateCloseBtn.setOnClickListener(v -> dialog.dismiss());
        binding.appUpdateBtn.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(version.getUrl())) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                } catch (Exception e) {
                    DLog.e(TAG, "open update url: " + e.getMessage());
                }
            }
            if (!force) {
                dialog.dismiss();
            }
        });
        updateDialog = new WeakReference<>(dialog);
        dialog.show();
    }

    /** The "AppUpdate" switch's config {downloadUrl, text, version, activeType}; null when off. */
    static AppEntity getUpdateFromGraySwitch() throws Exception {
        if (!GrayManager.INSTANCE.canUse("AppUpdate", false)) {
            return null;
        }
        String conf = GrayManager.INSTANCE.findRaw("AppUpdate");
        if (conf == null) {
            return null;
        }
        JSONObject json = new JSONObject(conf);
        AppEntity.AppVersionBean bean = new AppEntity.AppVersionBean();
        bean.setVersion(json.optString("version"));
        bean.setUrl(json.optString("downloadUrl"));
        bean.setDescription(json.optString("text"));
        bean.setUpgradeType(json.optString("activeType"));
        AppEntity entity = new AppEntity();
        entity.setApp_version(bean);
        return entity;
    }

    /** A force or optional update whose version (when given) is above the current one. */
    static boolean hasUpdate(AppEntity entity, String currentVersion) {
        if (entity == null || entity.getApp_version() == null) {
            return false;
        }
        AppEntity.AppVersionBean version = entity.getApp_version();
        if (!UPGRADE_FORCE.equals(version.getUpgradeType()) && !UPGRADE_OPTIONAL.equals(version.getUpgradeType())) {
            return false;
        }
        return TextUtils.isEmpty(version.getVersion()) || compareVersion(version.getVersion(), currentVersion) > 0;
    }

    /** Compares dotted versions part by part as numbers ("2.10.0" > "2.9.1"); missing parts are 0. */
    static int compareVersion(String a, String b) {
        String[] x = (a == null ? "" : a).split("[.\\-]");
        String[] y = (b == null ? "" : b).split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String downloadType(AppEntity entity) {
        String url = entity.getApp_version().getUrl();
        return url != null && url.toLowerCase().contains(".apk") ? "apk" : "h5";
    }
}
