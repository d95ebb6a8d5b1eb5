/*
 * Base for the app's fragments. Most lifecycle callbacks run the platform handling first and then
 * forward to a FragmentInterceptor that Injector supplies at construction. onActivityResult and
 * onConfigurationChanged ask the interceptor first and skip super when it returns true. Loading
 * dialogs are delegated to the host activity, and onCreate, onStart, onStop and onDestroy are
 * logged with the class name.
 */
package cn.renvalio.commonlib.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.renvalio.commonlib.common.delayer.OwnedAll;
import cn.renvalio.commonlib.utils.LifecycleEventObserverImp;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.flog.FLog;

public class BaseFragment extends Fragment implements OwnedAll {

    private static final String TAG_BASE = "BaseFragment";
    protected FragmentInterceptor mFragmentInterceptor;

    /**
     * The no-argument constructor fetches the interceptor, so instances the framework recreates
     * get one too; it may be null.
     */
    public BaseFragment() {
        mFragmentInterceptor = Injector.getDefault().getFragmentInterceptor(this);
    }

    /**
     * The host must be an attached BaseActivity. Another host throws ClassCastException, and a
     * detached fragment, whose getActivity() is null, throws NullPointerException.
     */
    public void showLoadingDialog() {
        ((BaseActivity) getActivity()).showLoadingDialog();
    }

    public void dismissLoadingDialog() {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // True from the interceptor consumes the result, and the platform's handling is skipped.
        if (mFragmentInterceptor == null
                || !mFragmentInterceptor.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onAttach(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLog.i(TAG_BASE, Utils.getClassName(this) + ".onCreate");
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onCreate(savedInstanceState);
        }

        // The observer gets a supplier of this fragment's uniqueId(), which it reads when it asks
        // rather than now.
        getLifecycle().addObserver(new LifecycleEventObserverImp(() -> {
            return uniqueId();
        }));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FLog.i(TAG_BASE, Utils.getClassName(this) + ".onStart");
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // True from the interceptor consumes the change, and super is not called.
        if (mFragmentInterceptor == null || !mFragmentInterceptor.onConfigurationChanged(configuration)) {
            super.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FLog.i(TAG_BASE, Utils.getClassName(this) + ".onStop");
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged after super, so the entry marks a completed destroy before the interceptor is
        // told.
        FLog.i(TAG_BASE, Utils.getClassName(this) + ".onDestroy");
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mFragmentInterceptor != null) {
            mFragmentInterceptor.onDetach();
        }
    }
}
