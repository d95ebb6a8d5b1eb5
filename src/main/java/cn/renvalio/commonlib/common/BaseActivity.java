/*
 * Base for the app's activities. Lifecycle, key, result, permission and configuration callbacks
 * are forwarded to an ActivityInterceptor that Injector supplies at construction, mostly after the
 * platform handling. Where the interceptor returns a boolean, true consumes the event and the
 * super call is skipped. onCreate first checks Envi.sProcessGuarder and, when it is null,
 * relaunches the app's launch activity and stops setting up this one. The privacy consent read in
 * onCreate gates the analytics calls in onResume and onPause and the share service release in
 * onDestroy, while onStart reapplies the status bar colour and attachBaseContext applies the
 * stored language.
 */
package cn.renvalio.commonlib.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.delayer.OwnedAll;
import cn.renvalio.commonlib.html5.Html5Fragment;
import cn.renvalio.commonlib.html5.LocalStorage;
import cn.renvalio.commonlib.sentry.SentryManager;
import cn.renvalio.commonlib.utils.BarUtil;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.LifecycleEventObserverImp;
import cn.renvalio.commonlib.utils.LocaleUtils;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.commonlib.utils.StatusBarUtil;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.flog.FLog;
import cn.renvalio.gray.GrayManager;
import cn.renvalio.router.services.UmShareService;
import cn.renvalio.umlib.UmUtil;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements OwnedAll {

    private static final String TAG = "BaseActivity";
    public static final String EXTRA_OPEN_ANIM_IN = "extra_open_anim_in";
    public static final String EXTRA_OPEN_ANIM_OUT = "extra_open_anim_out";
    public static final String EXTRA_CLOSE_ANIM_IN = "extra_close_anim_in";
    public static final String EXTRA_CLOSE_ANIM_OUT = "extra_close_anim_out";
    public static final String EXTRA_IN_SHOW_OPEN_ANIM = "extra_is_show_open_anim";
    //用于指定Activity 方向
    public static final String EXTRA_ACTIVITY_ORIENTATION = "extra_activity_orientation";
    public static final int MAX_DELTA_TIME = 50000;

    /**
     * Shared by every activity instance because it is static; holds epoch milliseconds once
     * setCreateActivityTime runs and 0 before that.
     */
    public static long mCreateActivityTime = 0;

    /**
     * Set when onCreate bails out to relaunch the app; subclasses can test it to skip their own
     * setup, because the base setup and the interceptor's onCreate did not run.
     */
    protected boolean mApplicationStoppedUnexpectedly;
    protected String mCurrentStatusBarColor;

    protected boolean isShowOpenAnim = false;

    protected ProgressDialog loadingDialog;
    protected ActivityInterceptor mActivityInterceptor;
    /**
     * Consent is captured once in onCreate, so a later change only affects activities created
     * afterwards. It stays false when onCreate bails out, which skips analytics and the share
     * release.
     */
    private boolean isAgreePrivacy;
    
    /**
     * The interceptor is fixed at construction and may be null, which each forwarding site checks.
     */
    public BaseActivity() {
        mActivityInterceptor = Injector.getDefault().getActivityInterceptor(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A null process guarder is treated as the app having stopped unexpectedly: the event is
        // reported, the launch activity is started and this one finishes before any of its own
        // setup.
        if (Envi.sProcessGuarder == null) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                Map<String, Object> map = new HashMap<>();
                map.put("packageName", getPackageName());
                // Falls back to the literal string "null" when there is no launch intent or it has
                // no action, so the event map never holds a null action.
                map.put("action", launchIntent != null && launchIntent.getAction() != null ? launchIntent.getAction() : "null");
                map.put("className", this.getClass().getSimpleName());
                EventUtil.addEventIts("info", "application_stopped_unexpectedly", null, map);

                startActivity(launchIntent);
                finish();
                mApplicationStoppedUnexpectedly = true;
                // Returning here skips the interceptor's onCreate, the status bar colour and the
                // privacy read, so later callbacks see a null colour and no consent.
                return;

        }

        if (mActivityInterceptor != null) {
            mActivityInterceptor.onCreate(bundle);
        }

        setImmersiveModeBar();
        //保存状态栏颜色
        mCurrentStatusBarColor = getIntent().getStringExtra("extra_show_status_bar_color");

        isAgreePrivacy = PrivacyPolicyUtil.isAgree();

        // The observer is given a supplier of this activity's uniqueId(), so the id is read when
        // the observer asks for it rather than now.
        getLifecycle().addObserver(new LifecycleEventObserverImp(() -> {
            return uniqueId();
        }));
    }

    protected void setImmersiveModeBar() {
        // Immersive mode is applied only when GrayManager allows the allPageHideTitleBar switch.
        if (GrayManager.INSTANCE.canUse("allPageHideTitleBar", AutoConfig.allPageHideTitleBar)) {
            BarUtil.setImmersiveModelBar(this);
        }
    }

    public void showLoadingDialog() {
        // Any dialog still held is dismissed and replaced, so repeated calls leave only one dialog
        // on screen.
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this);
        // Back can cancel the dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(App.getAppContext().getString(R.string.loading));
        loadingDialog.show();
    }

    /**
     * Dismisses but keeps the reference, so the next showLoadingDialog dismisses it again before
     * creating a new one; exceptions from dismiss are swallowed.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null){
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {
                // failures on dismiss are ignored
            }
        }
    }

    protected void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pages' RPC servers start activities on this activity: their H5 fragments get the results.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Html5Fragment) fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Html5Fragments have already received the result whether or not the interceptor consumes
        // it; true from the interceptor skips the platform dispatch.
        if (mActivityInterceptor == null || !mActivityInterceptor.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so the interceptor sees the activity already marked as
        // finishing.
        if (mActivityInterceptor != null) {
            mActivityInterceptor.postFinish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the platform handling finishes the activity, the overridden finish() runs first, so
        // postFinish reaches the interceptor before this onBackPressed does.
        super.onBackPressed();
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (mActivityInterceptor == null || !mActivityInterceptor.onConfigurationChanged(configuration)) {
            super.onConfigurationChanged(configuration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onDestroy();
        }

        // Only for consenting users, the share service found at the ARouter path /um/um_service is
        // released; navigation can yield null, which is checked.
        if (isAgreePrivacy) {
            UmShareService shareService = (UmShareService) ARouter.getInstance().build("/um/um_service").navigation();
            if (shareService != null) {
                shareService.release();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when the interceptor consumes the key, so the platform never sees it.
        if (mActivityInterceptor == null || !mActivityInterceptor.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAgreePrivacy) {
            // Only Errors are caught, so a failing analytics call is logged and the interceptor
            // still receives onPause.
            try {
                UmUtil.onActivityPause(this);
            } catch (Error e) {
                DLog.e("error", "um onPause error");
            }
        }
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FLog.d(TAG, Utils.getClassName(this) + "onNewIntent");
        if (mActivityInterceptor == null || !mActivityInterceptor.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isAgreePrivacy) {
            // A caught Error is recorded as a Sentry extra, and the interceptor still receives
            // onResume.
            try {
                UmUtil.mobclickAgentResume(this);
            } catch (Error e) {
                SentryManager.setExtra("error", "baseActivity onresume error");
            }
        }
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onSaveInstanceState(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The colour is reapplied on every start, so it is restored when the user returns to this
        // activity.
        setStatuBarColor();
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onStop();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onAttachFragment(fragment);
        }
    }

    public static void setCreateActivityTime() {
        mCreateActivityTime = System.currentTimeMillis();
    }

    @Override
    public int checkSelfPermission(String permission) {
        return super.checkSelfPermission(permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike most callbacks, the interceptor sees permission results before super handles
        // them.
        if (mActivityInterceptor != null) {
            mActivityInterceptor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void setStatuBarColor() {
        // A non-empty intent extra wins; a missing or empty extra falls back to the
        // R.string.statusbar_color resource.
        String colorVal = !TextUtils.isEmpty(mCurrentStatusBarColor)
                ? mCurrentStatusBarColor : getString(R.string.statusbar_color);
        StatusBarUtil.setStatusBarColorByString(this, colorVal);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources load with the language stored in LocalStorage under
        // AutoConfig.localStorageLangKey.
        super.attachBaseContext(LocaleUtils.wrapLocale(newBase, LocalStorage.getInstance().get(AutoConfig.localStorageLangKey)));
    }
}
