package cn.renvalio.commonlib.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * Hooks BaseFragment forwards its lifecycle to. All do nothing here; a boolean hook that returns
 * true has consumed the call and BaseFragment then skips super.
 */
public class FragmentInterceptor {

    protected BaseFragment mHostFragment;

    public FragmentInterceptor(BaseFragment host) {
        mHostFragment = host;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean onConfigurationChanged(Configuration configuration) {
        return false;
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
