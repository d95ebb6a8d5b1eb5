package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.renvalio.commonlib.activity.MainActivity;
import cn.renvalio.commonlib.activity.NativeApiMockActivity;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.flutter.FlutterUtils;
import cn.renvalio.flutter.activity.MyFlutterBoostActivity;
import cn.renvalio.flutter.rpc.FlutterRouter;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.zenmerel.chinese.activity.SparkChineseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** J4: FlutterUtils.openFlutterPage opens a Flutter route on MyFlutterBoostActivity with its arguments; a native route is started for a result. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPageTest {
    @Test
    public void openFlutterPageOpensBoostActivityAndClosingItKeepsTheApp() {
        PrivacyPolicyUtil.agree();
        AppHost host = new AppHost();
        host.start(host.launchIntent());
        SparkChineseMainActivity main = host.find(SparkChineseMainActivity.class);
        assertNotNull(main);

        FlutterUtils.openFlutterPage("/lesson/detail", MyFlutterBoostActivity.class, Collections.singletonMap("lessonId", 7));
        host.settle();
        MyFlutterBoostActivity page = (MyFlutterBoostActivity) host.top();
        assertEquals(MyFlutterBoostActivity.class, page.getClass());
        assertEquals("/lesson/detail", page.getIntent().getStringExtra("url"));
        Map<?, ?> args = (Map<?, ?>) page.getIntent().getSerializableExtra("arguments");
        assertEquals(7, args.get("lessonId"));
        assertTrue(args.containsKey("deviceId"));
        assertFalse(args.containsKey("targetClass"));
        assertEquals("/lesson/detail", page.getHHFragment().getArguments().getString("url"));

        // closing a secondary page leaves the app and its Dart→native router running
        page.finish();
        host.settle();
        assertSame(main, host.top());
        assertNotNull(FlutterRouter.getRouter());
        assertTrue(MainActivity.APP_IS_RUNNING);

        // a native page Dart pushes is started for a result in the app's task: Android cancels such a start at once if it asks for a new task
        Map<String, Object> nativeArgs = new HashMap<>(Collections.singletonMap("targetClass", NativeApiMockActivity.class));
        FlutterBoost.instance().open(new FlutterBoostRouteOptions.Builder().pageName("mock").arguments(nativeArgs).requestCode(9).build());
        IntentForResult pushed = shadowOf(host.app).getNextStartedActivityForResult();
        assertEquals(9, pushed.requestCode);
        assertEquals(0, pushed.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        main.finish();
        host.settle();
    }
}
