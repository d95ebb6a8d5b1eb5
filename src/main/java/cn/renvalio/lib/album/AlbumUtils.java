/*
 * Helpers for the photo album and video picker screens. They toggle a checkbox image whose state
 * is kept as a string in the view's tag, define shared intent extra keys, and launch AlbumActivity
 * or VideoActivity for a result. The launchers pick the media read permission by both device and
 * target SDK level, check it through PermissionUtils, and start the activity only when the check
 * passes.
 */
package cn.renvalio.lib.album;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.album.AlbumActivity;
import cn.renvalio.commonlib.album.VideoActivity;
import cn.renvalio.commonlib.utils.PermissionUtils;
import cn.renvalio.commonlib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlbumUtils {

    private AlbumUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * State is stored as the tag string; only exactly "true" shows the checked drawable, so null
     * or "TRUE" shows the normal one.
     */
    public static void setChecked(ImageView view, String checked) {
        view.setTag(checked);
        if ("true".equals(checked)) {
            view.setImageDrawable(App.appContext.getResources().getDrawable(R.drawable.checkbox_checked));
        } else {
            view.setImageDrawable(App.appContext.getResources().getDrawable(R.drawable.checkbox_normal));
        }
    }

    /**
     * Reads back the tag set by setChecked. A missing tag throws inside the try and yields false.
     */
    public static boolean isChecked(View view) {
        try {
            String status = view.getTag().toString();
            if ("true".equals(status)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static final String IS_PREVIEW = "isPreview";

    public static final String KEY_IMG_POSITION = "img_position";
    public static final String KEY_SELECTED_IMG_DATA = "selected_img_data";

    public static final String DATA_LIST = "data_list";
    public static final String BUCKET_NAME = "bucket_name";
    public static final String BUCKET_ID = "bucket_id";
    public static final String SEND_BTN_TEXT = "sendText";

    public static final String FUNC = "func";
    public static final String FUNC_OK = "ok";
    public static final String FUNC_UPDATE = "update";
    public static final String FUNC_CANCEL = "cancel";

    public static final String FROM_ID = "from_id";

    public static final int FROM_IM_SEND = 2001;

    /**
     * Shorthand that hides the option to choose original images.
     */
    public static void goAlbum(FragmentActivity context, int photoRemain, String text, int requestCode) {
        goAlbum(context, photoRemain, text, requestCode, false);
    }

    public static void goAlbum(FragmentActivity context, int photoRemain, String text, int requestCode, boolean isShowChooseOriginImg) {
        List<String> permissions = new ArrayList<>();
        // The media-specific permission is used only when the device runs Android 13 or later and
        // the app also targets it; otherwise the older storage read permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // If the check returns false, the method ends without starting the picker.
        boolean checkPermissions = PermissionUtils.checkPermissions(context, permissions.toArray(new String[permissions.size()]));
        if (checkPermissions) {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("photoRemain", photoRemain);
            intent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
            intent.putExtra("is_show_choose_origin_img", isShowChooseOriginImg);
            try {
                // A missing album activity is reported with a toast instead of propagating.
                context.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Utils.toast(context.getString(R.string.photo_album_nofound));
            }
        }
    }

    public static void goVideo(FragmentActivity context) {
        // Uses request code 1003 when the caller gives none.
        goVideo(context, 1003);
    }

    public static void goVideo(FragmentActivity context, int requestCode) {
        // A null activity returns immediately with nothing started.
        if (context == null) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        boolean checkPermissions = PermissionUtils.checkPermissions(context, permissions.toArray(new String[permissions.size()]));
        if (checkPermissions) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
            // Unlike goAlbum, an ActivityNotFoundException is not caught here and reaches the
            // caller.
            context.startActivityForResult(intent, requestCode);
        }
    }
}
