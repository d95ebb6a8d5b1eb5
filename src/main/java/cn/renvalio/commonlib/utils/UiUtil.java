/*
 * Static Android UI helpers: launching the camera after a permission check, opening an album
 * picker found through ARouter, saving a remote image to the gallery, routing a JSON page
 * description to Html5Activity or a native upload screen, and view visibility helpers that accept
 * null. Image saving flows showImageHitDialog → downloadImage → saveGallery → saveImageToGallery.
 * downloadImage calls itself again once permission is granted. saveGallery moves the blocking
 * Glide download onto a TaskUtils worker. takePhoto writes its chosen output path into
 * ExpirableCache under "camera_output_path" before the camera starts.
 */
package cn.renvalio.commonlib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.dialog.SimpleListDialog;
import cn.renvalio.commonlib.html5.Html5Activity;
import cn.renvalio.commonlib.interceptor.JumperInterceptor;
import cn.renvalio.commonlib.sentry.SentryManager;
import cn.renvalio.commonlib.utils.kotlin.KtUtils;
import cn.renvalio.commonlib.utils.kotlin.TaskUtils;
import cn.renvalio.router.services.AlbumService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.zenberix.libarary.HHPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UiUtil {
    private static final String TAG = UiUtil.class.getSimpleName();

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private UiUtil() {
    }

    /**
     * Asks for camera permission, plus storage write unless HHPermission.android13 reports true.
     * On success it launches ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT set to photoDir/<millis>.jpg.
     * If any permission is denied, nothing is launched and nothing is logged.
     */
    public static void takePhoto(final FragmentActivity activity, final int requestCode, final String outDir) {
        final String[] mPermissionList = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        String[] permissions;
        if (HHPermission.android13(activity)) {
            permissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            permissions = mPermissionList;
        }
        PermissionUtils.checkAndRequestPermissions(activity, Arrays.asList(permissions), (isSuccess, permissionsGranted, permissionsDenied) -> {
            // Only a full grant continues, so a partial grant produces neither a camera launch nor
            // an activity result.
            if (isSuccess) {
                // 打开相机 +相机图片输出路径
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    File photoDir = null;
                    if (TextUtils.isEmpty(outDir)) {
                        // A null or empty outDir falls back to the app's external DCIM files
                        // directory. getExternalFilesDir can return null when storage is
                        // unavailable, and then exists() below throws into the catch.
                        photoDir = App.app.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM);
                    } else {
                        photoDir = new File(outDir);
                    }
                    if (!photoDir.exists()) {
                        // Creates any missing parent directories as well; the result of mkdirs is
                        // not checked.
                        photoDir.mkdirs();
                    }

                    // The name is the current time in milliseconds, e.g. 1700000000123 gives
                    // "1700000000123.jpg", so two calls within the same millisecond pick the same
                    // file.
                    File file = new File(photoDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    Uri uri = KtUtils.fromFile(file);

                    // The path is recorded before launch because with EXTRA_OUTPUT set the camera
                    // writes to that URI rather than handing the file back.
                    ExpirableCache.put("camera_output_path", file.getAbsolutePath());
                    DLog.i("camera", "output path:" + file.getAbsolutePath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The grant flags let the camera app read and write the output URI it
                    // receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    // Any failure while preparing the file or launching is only logged, so the
                    // caller sees no result for requestCode.
                    DLog.e(TAG, e.getMessage());
                }
            }
        });

    }

    /**
     * Passing a null outDir makes takePhoto use the default DCIM files directory.
     */
    public static void takePhoto(FragmentActivity activity, int requestCode) {
        takePhoto(activity, requestCode, null);
    }

    public static void goAlbum(FragmentActivity activity, int photoMaxNum, String requestPath, int requestCode) {
        goAlbum(activity, photoMaxNum, requestPath, requestCode, false);
    }

    public static void goAlbum(FragmentActivity activity, int photoMaxNum, String requestPath, int requestCode, boolean isShowChooseOriginImg) {
        // When no service is registered at "/album/service", navigation yields null and the call
        // silently does nothing.
        AlbumService albumService =  (AlbumService) ARouter.getInstance().build("/album/service").navigation();
        if (albumService != null) {
            albumService.goAlbum(activity,photoMaxNum,requestPath,requestCode,isShowChooseOriginImg);
        }
    }

    public static void showImageHitDialog(final Context context, final String url) {
        final String[] items = new String[]{App.getAppContext().getString(R.string.pic_save), App.getAppContext().getString(R.string.cancel)};
        SimpleListDialog dialog = new SimpleListDialog(context, App.getAppContext().getString(R.string.select), items,
                (index, text) -> {
                    // Items are matched by label text, so only the pic_save entry starts a
                    // download; cancel does nothing here.
                    if (App.getAppContext().getString(R.string.pic_save).equals(text)) {// 下载到本地
                        downloadImage(url);
                    }
                });
        dialog.hideTitle();
        dialog.show();
    }

    /**
     * On Android 11 (R) and later, saving starts without a permission check. Below that, storage
     * write permission is checked first; when missing, it is requested and downloadImage is re-run
     * after a grant, which then passes the check.
     */
    public static void downloadImage(final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveGallery(url);
        } else {
            if (PermissionUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, App.appContext)) {
                saveGallery(url);
            } else {
                Activity topActivity = App.app.getTopActivity();
                // HHPermission needs a FragmentActivity, so any other top activity just gets the
                // toast asking the user to enable storage permission.
                if (topActivity instanceof FragmentActivity) {
                    HHPermission.init((FragmentActivity) topActivity)

                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                            .onExplainRequestReason((scope, deniedList, beforeRequest) ->
                                    scope.showRequestReasonDialog(deniedList, App.getAppContext().getString(R.string.permission_reason, App.getAppContext().getString(R.string.permission_msg_appName)), App.getAppContext().getString(R.string.sure), App.getAppContext().getString(R.string.cancel)))

                            .request((allGranted, grantedList, deniedList) -> {
                                if (allGranted) {
                                    downloadImage(url);
                                } else {
                                    Utils.toast("请打开存储权限", Toast.LENGTH_SHORT);
                                }
                            });
                } else {
                    Utils.toast("请打开存储权限", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Glide's get() blocks, so the download runs as TaskUtils work. Any download or save exception
     * shows save_fail and is logged.
     */
    public static void saveGallery(final String strUrl) {
        // 下载
        TaskUtils.addWork(() -> {
            try {
                // get() 会阻塞当前线程
                saveImageToGallery(Glide.with(App.appContext)
                        .downloadOnly()
                        .load(strUrl)
                        .submit()
                        .get());
            } catch (Exception e) {
                Utils.toast(App.getAppContext().getString(R.string.save_fail), Toast.LENGTH_SHORT);
                DLog.e(TAG, e.getMessage());
            }
        });

    }

    /**
     * Moves the downloaded file into the app's external files directory under a millisecond name,
     * inserts it into MediaStore, triggers a media scan of the resolved path, and then deletes the
     * working file.
     */
    public static void saveImageToGallery(File tempFile) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File picDir = App.appContext.getExternalFilesDir(null);
            String attachName = System.currentTimeMillis() + ".jpg";
            File path = new File(picDir, attachName);
            // If the rename fails, the original downloaded file is used as is, and that file is
            // the one deleted afterwards.
            boolean rename = tempFile.renameTo(path);
            if (rename) {
                tempFile = path;
            }
            try {
                String url = MediaStore.Images.Media.insertImage(App.appContext.getContentResolver(), tempFile.getAbsolutePath(), attachName, null);
                // The returned content URI is turned back into a filesystem path; a null path
                // skips scanning but still deletes and reports success.
                url = FileUtil.getFilePathByContentResolver(Uri.parse(url));
                if (url != null) {
                    // Both a MediaScannerConnection scan and the legacy scan broadcast are sent
                    // for the same path.
                    MediaScannerConnection.scanFile(App.appContext, new String[]{url}, null, null);
                    App.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + url)));
                }
                // insertImage stores its own copy, so the working file is removed whether or not
                // scanning happened.
                if (!tempFile.delete()) {
                    DLog.e(TAG, "delete file " + tempFile.getAbsolutePath() + " error");
                }
                Utils.toast(App.getAppContext().getString(R.string.pic_hase_save), Toast.LENGTH_SHORT);
            } catch (FileNotFoundException | RuntimeException e) {
                // A refused insert (a null url) fails here too; the file it was given is removed.
                tempFile.delete();
                Utils.toast(App.getAppContext().getString(R.string.save_fail), Toast.LENGTH_SHORT);
                DLog.e(TAG, e.getMessage());
            }
        } else {
            // If external storage is not mounted, nothing is moved or inserted and the downloaded
            // file is left in place.
            Utils.toast(App.getAppContext().getString(R.string.save_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Steps run in a fixed order: interceptors see the raw URL and can consume it, then the host
     * rewrite, then Jumper's inner-schema routing. Only after those does it pick between the
     * native homework screen and Html5Activity.
     */
    public static void goHtml5Activity(final FragmentActivity mActivity, JSONObject paramsObj) {
        // A missing "url" key gives an empty string, which still passes through every interceptor
        // and Jumper before reaching Html5Activity.
        String url = paramsObj.optString("url");

        for (JumperInterceptor interceptor : JumperInterceptor.Companion.getInterfaces()) {
            if (interceptor.intercept(url)) {
                return;
            }
        }

        // replaceAll treats its first argument as a regular expression, so characters such as dots
        // in that URL match any character.
        url=url.replaceAll(Envi.getPeppaUiUrlHttp(),Envi.getPeppaUiUrl());

        if (Jumper.jumpInnerIfSchema(mActivity, url)) {
            return;
        }

        String title = paramsObj.optString("title");
        boolean isShowTitle = paramsObj.optBoolean("isShowTitle");
        // The native screen is used only when the URL contains upload_homework/img and
        // AppManager.useNativeUploadHomework is set.
        if (!TextUtils.isEmpty(url) && url.contains("upload_homework/img") && AppManager.useNativeUploadHomework) {
            goHomeWorkImgActivity(mActivity, url);
        } else {
            Html5Activity.setCreateActivityTime();


            Intent intent = new Intent(mActivity, Html5Activity.class);
            // The key is read exactly as spelled, "statubarColor"; an absent key yields an empty
            // string extra.
            String statusBarColor = paramsObj.optString("statubarColor");
            // An absent orientation key yields 0.
            int orientation = paramsObj.optInt("orientation");
            boolean isHideStatusBar = paramsObj.optBoolean("isHideStatusBar", false);
            //关闭当前页，打开新页
            boolean isReplace = paramsObj.optBoolean("isReplace", false);

            String openAniType = paramsObj.optString("animationType", "push"); //默认push 如果带present 动画加上
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_show_title_bar", isShowTitle);
            intent.putExtra("extra_show_status_bar_color", statusBarColor);
            intent.putExtra("extra_title", title);
            intent.putExtra("extra_activity_orientation", orientation);
            intent.putExtra("extra_is_show_open_anim", isReplace);
            String cacheFolder = paramsObj.optString("extra_cache_folder");
            if (!TextUtils.isEmpty(cacheFolder)) {
                intent.putExtra("extra_cache_folder", cacheFolder);
            }
            // Only "present" adds the push-up enter animation; the default "push" or any other
            // value adds none.
            if (openAniType.equals("present")) {
                intent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
            }
            if (isHideStatusBar) {
                intent.putExtra("extra_hide_status_bar", 1);
            }
            // Every branch uses request code 3. In the Cocos case the new page starts in a new
            // task, Cocos is closed and the Sentry native tag is cleared. Otherwise the current
            // activity finishes right after the start.
            if (isReplace) {
                if (Injector.getDefault().isInCocosReplace(mActivity, isReplace)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivityForResult(intent, 3);
                    Injector.getDefault().closeCocos();
                    SentryManager.clearEnvNativeTag();
                } else {
                    mActivity.startActivityForResult(intent, 3);
                    mActivity.finish();
                }
            } else {
                mActivity.startActivityForResult(intent, 3);
            }

            // The analytics event is sent only on the Html5Activity path; title and isShowTitle
            // are included only when the title is non-empty.
            Map<String, Object> props = new HashMap<>();
            props.put("url", url);
            if (!TextUtils.isEmpty(title)) {
                props.put("title", title);
                props.put("isShowTitle", isShowTitle);
            }
            props.put("vc_class", "Html5Activity");
            EventUtil.addEventIts("info", "NativeVC_CreateWebViewRouter", null, props);
        }
    }

    public static void goHomeWorkImgActivity(final Activity mActivity, String url) {
        try {

            Intent intent = new Intent(App.appPackageName + ".upload.ImgActivity");
            List<String> pathSegments = Uri.parse(url).getPathSegments();
            intent.putExtra("key_id", pathSegments.get(2));
            intent.putExtra("key_source_type", Integer.valueOf(pathSegments.get(3)));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
        }
    }

    /**
     * A null activity is a no-op. The title is sent only when the title bar is shown, and the
     * status bar colour always comes from the statusbar_color resource.
     */
    public static void goHtml5Activity(Activity activity, String url, boolean isShowTitleBar, String title) {
        if (activity != null) {
            Intent intent = new Intent(activity, Html5Activity.class);
            intent.putExtra("extra_url", url);
            if (isShowTitleBar) {
                intent.putExtra("extra_show_title_bar", isShowTitleBar);
                intent.putExtra("extra_title", title);
            }
            intent.putExtra("extra_show_status_bar_color", activity.getString(R.string.statusbar_color));
            activity.startActivity(intent);
        }
    }

    public static void showOrGone(View v, boolean toShow) {
        if (v == null) {
            return;
        }
        // GONE releases the view's layout space, whereas showOrInvisible's INVISIBLE keeps it.
        v.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    public static void showOrInvisible(View v, boolean toShow) {
        if (v == null) {
            return;
        }
        v.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
    }

    public static boolean isShown(View v) {
        if (v == null) {
            return false;
        }
        // Checks only this view's own flag and ignores whether its parents are visible.
        return v.getVisibility() == View.VISIBLE;
    }

    public static void setText(TextView tv, String text) {
        // The text passes through DataUtil.getStrNoNull before display; tv itself must be
        // non-null.
        tv.setText(DataUtil.getStrNoNull(text));
    }
}
