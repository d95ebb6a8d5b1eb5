package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.renvalio.commonlib.activity.MainActivity;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.flutter.activity.MyFlutterMainActivity;

import com.zenmerel.chinese.activity.Html5OutActivity;
import com.zenmerel.chinese.activity.SparkChineseLauncher;
import com.zenmerel.chinese.activity.SparkChineseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J8: a renvalio-ailite:// link with the app not running goes launcher → main screen → Jumper. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void linkRestartsLauncherAndMainScreenHandsItToJumper() {
        MainActivity.APP_IS_RUNNING = false;
        MyFlutterMainActivity.Companion.setAppRunning(false);
        PrivacyPolicyUtil.agree();
        String link = "renvalio-ailite://toRoot?tab=lesson";
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        assertEquals(Arrays.asList(Html5OutActivity.class.getName(), SparkChineseLauncher.class.getName(),
                SparkChineseMainActivity.class.getName()), host.screens);
        // Jumper's toRoot link brings the main screen back with the link and its query
        Intent toRoot = host.started.get(host.started.size() - 1);
        assertEquals("com.zenmerel.chinese.MainActivity", toRoot.getAction());
        assertEquals(link, toRoot.getStringExtra("scheme_url"));
        assertTrue(host.alive().get(0) instanceof SparkChineseMainActivity);

        // with the app running, a link without a query is handed on with apprun_type as its parameter
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("renvalio-ailite://toRoot")));
        Intent running = host.started.get(host.started.size() - 1);
        assertEquals("com.zenmerel.chinese.MainActivity", running.getAction());
        assertEquals("renvalio-ailite://toRoot?apprun_type=1", running.getStringExtra("scheme_url"));
        host.alive().get(0).finish();
        host.settle();
    }
}
