/*
 * Opens web-based mini apps and guards against repeated clicks. clickMethodIn2Seconds keeps a
 * per-method timestamp map that rejects a repeat call within two seconds, and clearData empties
 * that map. openWebview first runs an optional permission check. It then asks getIntent to build
 * the launch Intent from an OpenMiniAppEntity, and finally picks which activity starts it and
 * whether the caller or a running Cocos screen is closed. The permission helpers choose the list
 * of permissions to ask for, adding storage access behind a gray switch on Android 13 detection.
 */
package cn.renvalio.commonlib.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.activity.MiniAppActivity;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;
import cn.renvalio.commonlib.sentry.SentryManager;
import cn.renvalio.gray.GrayManager;

import com.zenberix.libarary.HHPermission;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenMiniAppUtil {
    private static final String TAG = OpenMiniAppUtil.class.getSimpleName();

    /**
     * Maps a method name to the time of its last accepted call; entries are added by
     * clickMethodIn2Seconds and removed only by clearData.
     */
    private static ConcurrentHashMap<String, Long> timestampCache= new ConcurrentHashMap<>();
    protected static long lastOpenMiniAppTime = 0;
    protected OpenMiniAppUtil(){}

    @Deprecated
    public static boolean clickIn2Seconds(long currentTime, JsonRpcRequest request) {
        return clickMethodIn2Seconds(request.method);
    }

    public static boolean clickMethodIn2Seconds(String method){
        //灰度开关打开时不限制2秒内的点击
        if (GrayManager.INSTANCE.canUse("checkClickMethodIn2Seconds",false))
            return false;
        if(method == null)
            return false;
        if(!timestampCache.containsKey(method)){
            timestampCache.put(method,System.currentTimeMillis());
            return false;
        }else{
            // A rejected repeat does not refresh the stored time, so the window runs from the last
            // accepted call. Example: accepted at 0 ms, a call at 1500 ms returns true, and a call
            // at 2100 ms returns false and stores 2100.
            long last = timestampCache.get(method);
            long now = System.currentTimeMillis();
            if(now - last < 2*1000){
                return true;
            }else{

                timestampCache.put(method,now);
                return false;
            }
        }
    }

    public static boolean checkCocosPermissions(final FragmentActivity mActivity, PermissionUtils.PermissionResult callback){
        String permissionList[] = new String[]{RECORD_AUDIO, CAMERA};
        // The third permission is added only when the gray switch is on and the Android 13 check
        // passes; if that check throws, the error is logged and the two-permission list is kept.
        if(GrayManager.INSTANCE.canUse("checkAboveOrAndriod13",false)){
            try{
                if(HHPermission.android13(App.getAppContext())){
                    permissionList = new String[]{RECORD_AUDIO, CAMERA, READ_EXTERNAL_STORAGE};
                }
            }catch(Exception e){
                DLog.e(TAG,e.getMessage());
            }
        }
        // The list is filtered by removeUnRequestedPermission before being checked and requested,
        // and the callback receives the outcome.
        return PermissionUtils.checkAndRequestPermissions(mActivity, Arrays.asList(PermissionUtils.removeUnRequestedPermission(permissionList)),callback);
    }

    public static boolean checkWebPermissions(final FragmentActivity mActivity){
        String permissionList[] = new String[]{RECORD_AUDIO, CAMERA};
        if(GrayManager.INSTANCE.canUse("checkAboveOrAndriod13",false)){
            try{
                if(HHPermission.android13(App.getAppContext())){
                    permissionList = new String[]{RECORD_AUDIO, CAMERA, READ_EXTERNAL_STORAGE};
                }
            }catch(Exception e){
                DLog.e(TAG,e.getMessage());
            }
        }
        // Unlike the Cocos variant, this uses checkPermissions with the unfiltered list and no
        // callback.
        return PermissionUtils.checkPermissions(mActivity,permissionList);
    }


    public static boolean checkRNClassPermissions(final FragmentActivity mActivity){
        return PermissionUtils.checkPermissions(mActivity, new String[]{RECORD_AUDIO, CAMERA});
    }

    public static void openWebview(final FragmentActivity mActivity, OpenMiniAppEntity miniAppEntity, String customDialogClassType){
        if(miniAppEntity.isCheckPermission()){
            boolean permissionValid = checkWebPermissions(mActivity);
            if(!permissionValid)
                return;
        }
        // Recorded before the Intent is built, so it is set even when getIntent later returns null
        // and nothing is launched.
        lastOpenMiniAppTime = System.currentTimeMillis();
        Intent intent = getIntent(mActivity, miniAppEntity, customDialogClassType);
        Activity target = mActivity;
        // For a replace of type 1 with navigator support, the Intent is started from the top mini
        // app activity that NavigatorManager returns, and the caller is used when that is null.
        if(miniAppEntity != null && miniAppEntity.isReplace() && Injector.getDefault().isSupportWebViewNavigator()
                && miniAppEntity.getOpenMiniAppType() == 1){
            Activity openActivity = NavigatorManager.getCurrentMiniAppTopViewWithPop();
            if(openActivity != null)
                target = openActivity;
        }
        if(miniAppEntity != null && miniAppEntity.isReplace()){
            // While a Cocos screen is being replaced, the Intent starts from the original caller
            // as a new task and the Cocos screen is closed, instead of finishing the target.
            if(Injector.getDefault().isInCocosReplace(mActivity, miniAppEntity.isReplace()) && intent != null){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivityForResult(intent,3);
                //关闭cocos游戏界面
                Injector.getDefault().closeCocos();
                SentryManager.clearEnvNativeTag();

            }else if(intent != null){
                target.startActivityForResult(intent,3);
                target.finish();
            }
        }else if(target != null && intent != null){
            // Only the non-replace path puts the entity on the Intent; every path uses request
            // code 3.
            intent.putExtra("extra_game_key_packages",miniAppEntity);
            target.startActivityForResult(intent,3);
        }

    }

    public static Intent getIntent(Activity mActivity, OpenMiniAppEntity miniAppEntity, String customDialogClassType){
        // Returns null for a missing or finishing activity, and each caller then skips launching.
        if(mActivity == null || mActivity.isFinishing())
            return null;
        // A custom dialog type fills the style's class type only when it is empty, and a new
        // StyleBean is created when the entity has none.
        if(!TextUtils.isEmpty(customDialogClassType)){
            OpenMiniAppEntity.StyleBean style = miniAppEntity.getStyle();
            if(style != null){
                if(TextUtils.isEmpty(style.getClassType()))
                    style.setClassType(customDialogClassType);
            }else{
                style = new OpenMiniAppEntity.StyleBean();
                style.setClassType(customDialogClassType);
            }
            miniAppEntity.setStyle(style);
        }
        // The entity is cached under the same key that openWebview uses as an Intent extra.
        ExpirableCache.put("extra_game_key_packages",miniAppEntity);
        String scheme;
        String url;
        int orientation;
        boolean hideStatusBar;
        if(!mActivity.isFinishing()){
            String domain = miniAppEntity.getDomain();
            String path = miniAppEntity.getPath();
            orientation = miniAppEntity.getOrientation();
            hideStatusBar = miniAppEntity.isHideStatusBar();
            scheme = "http://";
            try{
                // Any protocol other than "https", including null, keeps the http scheme.
                if("https".equals(miniAppEntity.getProtocol()))
                    scheme = "https://";
            }catch(Exception e){
                DLog.e(TAG,e.getMessage());
            }
            String suffix = File.separator;
            url = scheme + domain + path;
            scheme = scheme + domain + suffix;
        }else{
            return null;
        }
        //直播，跳转到直播界面
        Intent intent = null;
        // The "zhurong-live" domain is sent to the live activity class that the Injector supplies;
        // every other domain goes to MiniAppActivity, which alone gets its open time stamped.
        if ("zhurong-live".equals(miniAppEntity.getDomain())){
             intent = new Intent(mActivity, Injector.getDefault().getLiveActivityClass());
        }
        if (intent == null){
            intent = new Intent(mActivity,MiniAppActivity.class);
            MiniAppActivity.inOpenMiniTime = System.currentTimeMillis();
        }
        intent.putExtra("extra_scheme",scheme);
        intent.putExtra("extra_url",url);
        intent.putExtra("extra_activity_orientation",orientation);
        if(hideStatusBar)
            intent.putExtra("extra_hide_status_bar",1);
        // Marks the Intent as a mini app only under the same navigator and type 1 condition that
        // openWebview uses to choose its target.
        if(Injector.getDefault().isSupportWebViewNavigator() && miniAppEntity.getOpenMiniAppType() == 1)
            intent.putExtra("extra_is_miniapp",1);
        intent.putExtra("extra_show_status_bar_color", mActivity.getString(R.string.statusbar_color));//全局处理状态栏背景色
        return intent;
    }


    /**
     * Forgets all click timestamps, so the next call for any method is accepted; StatUtil.outApp
     * calls this.
     */
    public static void clearData(){
        if(timestampCache != null)
            timestampCache.clear();
    }


    /**
     * Logs a throttled call. When the params' string form exceeds 65536 characters, only the first 65536 characters
     * of the params' string form are sent.
     */
    public static void uploadMiniAppLog(JsonRpcRequest request){
        // optString yields "" when the params have no code.
        String code = request.params.optString("code","");
        String method = request.method;
        Map<String,Object> map=new HashMap<>();
        map.put("message","点击太频繁");
        map.put("result_flag","0");
        map.put("network_status",NetworkUtil.getNetworkState(App.appContext));
        map.put("cr_code",code);
        String requestParam = null;
        if(request.params.toString().length() > 65536){
            requestParam = request.params.toString().substring(0,65536);
            map.put("params",requestParam);
        }else
            map.put("params",request.params);
        // The request method is reported only when it is non-empty.
        if(!TextUtils.isEmpty(method))
            map.put("req_method",method);
        EventUtil.addEventIts("error", "open_mini_app_error", "clickIn2Seconds", map);
    }


}
