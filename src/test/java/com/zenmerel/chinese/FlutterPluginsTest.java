/*
 * Checks that plugins on the app's Flutter engine answer calls from the Dart side. Each call goes
 * through the engine's DartExecutor.dartCall with a channel, a method and arguments, and result()
 * builds a MethodChannel.Result that stores the reply in an AtomicReference. The screen-info reply
 * is read as soon as dartCall returns, while net() polls for the network reply by driving the main
 * looper. The network case points the host setting at a LocalServer through two system properties
 * and clears them in finally.
 */
package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.renvalio.flutter.FlutterManager;

import io.flutter.plugin.common.MethodChannel;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** J6: the plugins registered on the engine answer the Dart side over their channels. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPluginsTest {
    @Test
    public void cucoreFoundationGetScreenInfoAnswersTheScreen() {
        // The reply is read right after dartCall with no waiting, so getScreenInfo must answer
        // synchronously; a later answer would leave the reference empty.
        AtomicReference<Object> reply = new AtomicReference<>();
        FlutterManager.INSTANCE.getFlutterEngine().getDartExecutor()
                .dartCall("cucore_foundation", "getScreenInfo", null, result(reply));
        Map<?, ?> info = (Map<?, ?>) reply.get();
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Point real = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService("window")).getDefaultDisplay().getRealSize(real);
        // A delta of 0 means the pixel ratio must equal the density exactly.
        assertEquals(dm.density, (Float) info.get("screenPixelRatio"), 0f);
        assertEquals(Math.round(real.x / dm.density), info.get("screenWidth"));
        assertEquals(Math.round(real.y / dm.density), info.get("screenHeight"));
        assertEquals(false, info.get("isPad"));
    }

    @Test
    public void hhnetNetReturnsStatusDataAndHeadersOfTheServer() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl() then carries.
        LocalServer server = LocalServer.start(0);
        // This is the host setting: hosts matching the key pattern are sent to the value's base
        // URL, which is how the .example gateway URLs below reach the local server.
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
        try {
            Map<String, Object> get = new HashMap<>();
            get.put("method", "GET");
            get.put("url", "https://main-gateway.example/api/versions/info");
            Map<?, ?> reply = net(get);
            assertEquals(200, reply.get("statusCode"));
            // The reply data must equal the server's stored gray.json, which shows that the
            // request was answered by the local server.
            assertEquals(server.data("gray.json"), reply.get("data"));
            // Headers are matched case-insensitively through the map's string form, so the casing
            // of header names and values does not matter.
            assertTrue(((Map<?, ?>) reply.get("headers")).toString().toLowerCase().contains("application/json"));
            assertFalse(reply.containsKey("error"));

            Map<String, Object> post = new HashMap<>();
            post.put("method", "POST");
            post.put("url", "https://main-gateway.example/api/lesson/report");
            post.put("data", new HashMap<>(Collections.singletonMap("score", 90)));
            assertEquals(200, net(post).get("statusCode"));
            assertEquals("{\"score\":90}", server.received("*/lesson/report").get(0).text());

            // The GET map is reused with only the URL changed. A missing path must give 404 both
            // in statusCode and in the code of an error map, unlike the success reply, which has
            // no error key.
            get.put("url", "https://main-gateway.example/api/no/such/page");
            Map<?, ?> missing = net(get);
            assertEquals(404, missing.get("statusCode"));
            assertEquals(404, ((Map<?, ?>) missing.get("error")).get("code"));
        } finally {
            // This runs in finally so that a failed assertion does not leave later requests in the
            // same JVM redirected.
            System.clearProperty("config.key.holder");
            System.clearProperty("config.value.holder");
            server.stop();
        }
    }

    /**
     * Waits for up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds,
     * because the network reply is posted back to the main thread. It returns null if no reply
     * came.
     */
    private static Map<?, ?> net(Map<String, Object> args) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        FlutterManager.INSTANCE.getFlutterEngine().getDartExecutor().dartCall("hhnet", "net", args, result(reply));
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (Map<?, ?>) reply.get();
    }

    static MethodChannel.Result result(AtomicReference<Object> reply) {
        return new MethodChannel.Result() {
            @Override public void success(Object value) { reply.set(value); }
            // notImplemented stores a non-null marker, so a waiting caller stops polling but then
            // fails its cast to Map.
            @Override public void notImplemented() { reply.set("notImplemented"); }
        };
    }
}
