/*
 * Receives a decoded URL from the shared HTML5 entry activity and forwards it to the launcher
 * activity rather than handling it here.
 */
package com.zenmerel.chinese.activity;

import android.content.Intent;

import cn.renvalio.commonlib.activity.Html5OutBaseActivity;

/**
 * 获取 html5 传递过来的 url 并做相应跳转
 */
public class Html5OutActivity extends Html5OutBaseActivity {

    @Override
    protected void goAppLauncher(String decodeUrl) {
        // The launcher gets the URL under "scheme_url" and a false "is_update_h5" flag.
        Intent launcherActivity = new Intent(this, SparkChineseLauncher.class);
        launcherActivity.putExtra("is_update_h5", false);
        launcherActivity.putExtra("scheme_url", decodeUrl);
        startActivity(launcherActivity);
    }
}
