package cn.renvalio.commonlib.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Hooks BaseActivity forwards its lifecycle to. All do nothing here; a boolean hook that returns
 * true has consumed the call and BaseActivity then skips super.
 */
public class ActivityInterceptor {

    protected BaseActivity mHostActivity;

    public ActivityInterceptor(BaseActivity host) {
        mHostActivity = host;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onBackPressed() {
    }

    public boolean onConfigurationChanged(Configuration configuration) {
        return false;
    }

    public void onDestroy() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onAttachFragment(Fragment fragment) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Runs right after the host's finish(), where a close transition can still be set. */
    public void postFinish() {
    }
}
