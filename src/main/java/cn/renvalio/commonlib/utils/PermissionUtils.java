package cn.renvalio.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenberix.libarary.HHPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.renvalio.commonlib.App;

/** Permission checks, and requests through HHPermission. */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    private PermissionUtils() {
    }

    public interface PermissionResult {
        void onResult(boolean isSuccess, List<String> permissionsGranted, List<String> permissionsDenied);
    }

    public static boolean checkPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Only checks: true when every permission is granted. Nothing is requested. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!checkPermission(permission, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether all were granted already, and requests the missing ones; the result (also
     * when nothing had to be asked) goes to the callback.
     */
    public static boolean checkAndRequestPermissions(FragmentActivity activity, List<String> permissions, PermissionResult callback) {
        String[] array = permissions.toArray(new String[0]);
        boolean allGranted = checkPermissions(activity, array);
        HHPermission.init(activity).permissions(array).request((granted, grantedList, deniedList) -> {
            if (callback != null) {
                callback.onResult(granted, grantedList, deniedList);
            }
        });
        return allGranted;
    }

    /** Drops the permissions the app's manifest does not ask for, since they can never be granted. */
    public static String[] removeUnRequestedPermission(String[] permissions) {
        try {
            PackageInfo info = App.appContext.getPackageManager()
                    .getPackageInfo(App.appContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> declared = info.requestedPermissions == null
                    ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
            List<String> kept = new ArrayList<>();
            for (String permission : permissions) {
                if (declared.contains(permission)) {
                    kept.add(permission);
                }
            }
            return kept.toArray(new String[0]);
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
            return permissions;
        }
    }
}
