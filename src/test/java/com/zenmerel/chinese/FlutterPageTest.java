package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.renvalio.commonlib.activity.MainActivity;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.flutter.FlutterUtils;
import cn.renvalio.flutter.activity.MyFlutterBoostActivity;
import cn.renvalio.flutter.rpc.FlutterRouter;

import com.zenmerel.chinese.activity.SparkChineseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/** J4: FlutterUtils.openFlutterPage opens a Flutter route on MyFlutterBoostActivity with its arguments. */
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
        main.finish();
        host.settle();
    }
}
