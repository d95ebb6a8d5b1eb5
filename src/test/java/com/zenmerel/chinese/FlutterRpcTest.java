/*
 * Drives the JSON-RPC bridge on one channel. call() sends "postMessage" with a JSON string holding
 * an id, a method and params, checks the immediate acknowledgement and lets the host settle.
 * reply() then finds the "onMessage" call that the engine recorded toward Dart with the same id.
 * The host field is set only in the test, after which call() can use it to settle. The test covers
 * a version query, a config lookup, an unknown method, and a captcha call whose answer arrives
 * only after another activity returns a result.
 */
package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.flutter.FlutterManager;
import cn.renvalio.flutter.FlutterUtils;
import cn.renvalio.flutter.activity.MyFlutterBoostActivity;
import cn.renvalio.login.VerifyCodeActivity;

import com.zenmerel.chinese.activity.SparkChineseMainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** J5: JSON-RPC strings the Dart side sends on "/native_flutter_messenger" are answered with "onMessage". */
@RunWith(RobolectricTestRunner.class)
public class FlutterRpcTest {
    private static final String CHANNEL = "/native_flutter_messenger";
    private AppHost host;

    private JSONObject call(int id, String method, String params) throws Exception {
        DartExecutor dart = FlutterManager.INSTANCE.getFlutterEngine().getDartExecutor();
        AtomicReference<Object> ack = new AtomicReference<>();
        // params is spliced in raw, so it must already be valid JSON; for example, id 3 with "{}"
        // gives {"id":3,"method":"no.such.method","params":{}}.
        dart.dartCall(CHANNEL, "postMessage", "{\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params + "}",
                FlutterPluginsTest.result(ack));
        // A non-null acknowledgement shows that the handler took postMessage; the RPC answer
        // itself comes later as a separate onMessage call.
        assertNotNull(ack.get());
        host.settle();
        return reply(id);
    }

    /**
     * Scans every call recorded toward Dart on the channel and returns the first onMessage whose
     * id matches. A message without an id reads as -1 and never matches, and null comes back when
     * nothing matches.
     */
    private static JSONObject reply(int id) throws Exception {
        for (MethodCall c : FlutterManager.INSTANCE.getFlutterEngine().getDartExecutor().callsToDart(CHANNEL)) {
            JSONObject o = new JSONObject((String) c.arguments);
            if ("onMessage".equals(c.method) && o.optInt("id", -1) == id) return o;
        }
        return null;
    }

    @Test
    public void dartCallsReachTheServersAndRepliesComeBack() throws Exception {
        PrivacyPolicyUtil.agree();
        host = new AppHost();
        host.start(host.launchIntent());
        assertNotNull(host.find(SparkChineseMainActivity.class));

        assertTrue(call(1, "app.getVersion", "{}").getString("result").startsWith(BuildConfig.VERSION_NAME));
        assertTrue(call(2, "gray.getConfig", "{\"key\":\"noSuchSwitch\",\"defaultValue\":true}").has("result"));
        // -32601 is JSON-RPC's "method not found" code, carried in an error object instead of a
        // result.
        assertEquals(-32601, call(3, "no.such.method", "{}").getJSONObject("error").getInt("code"));

        // after a second Flutter page has closed, the captcha page opens and its result answers the stored call
        FlutterUtils.openFlutterPage("/lesson/detail", MyFlutterBoostActivity.class, Collections.emptyMap());
        host.settle();
        host.top().finish();
        host.settle();
        // The answer for id 4 is not ready yet, so the return value is ignored; it is read once
        // the captcha activity has finished with its result.
        call(4, "user.showSlideVerificationCode", "{\"businessId\":\"b\",\"captchaAppId\":\"c\"}");
        Activity captcha = host.top();
        assertEquals(VerifyCodeActivity.class, captcha.getClass());
        // The token put in the result intent is what must come back as result.token in the stored
        // call's reply.
        captcha.setResult(Activity.RESULT_OK, new Intent().putExtra("token", "t-1"));
        captcha.finish();
        host.settle();
        assertEquals("t-1", reply(4).getJSONObject("result").getString("token"));
        host.find(SparkChineseMainActivity.class).finish();
        host.settle();
    }
}
