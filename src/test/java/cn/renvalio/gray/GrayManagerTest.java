/*
 * Checks the gray-switch singleton in two ways. With nothing fetched, a switch set in the build's
 * defaults overrides whatever default the caller passes, and unknown names fall back to the
 * caller's default. The second test serves switch JSON from a local HTTP server and fetches it
 * through update. It then checks that fetched names take over one by one, that the body is kept in
 * shared preferences, and that listeners fire once. A later unparsable body must leave the
 * switches and the listener count as they were. fetch turns the asynchronous callback into a
 * return value by pumping the main looper.
 */
package cn.renvalio.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import cn.renvalio.storage.StorageModule;
import kotlin.Unit;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GrayManagerTest {

    @Test
    public void buildDefaultsWinOverCallerDefaults() {
        // BuildConfig.GRAY_JSON sets showSubscription to false
        assertFalse(GrayManager.INSTANCE.canUse("showSubscription", true));
        // An unknown switch has no build default, so canUse returns the caller's default: true
        // here, false on the next line.
        assertTrue(GrayManager.INSTANCE.canUse("noSuchSwitch", true));
        assertFalse(GrayManager.INSTANCE.canUse("noSuchSwitch", false));
        // The build default for this switch carries a value but no raw payload, so findRaw gives
        // null.
        assertNull(GrayManager.INSTANCE.findRaw("showSubscription"));
    }

    @Test
    public void fetchedSwitchesWinPerNameAndABadAnswerKeepsThem() throws Exception {
        StorageModule.init(RuntimeEnvironment.getApplication()); // this test's app (statics outlive earlier tests)
        // Port 0 lets the server pick a free port; baseUrl gives the address for the fetch.
        LocalServer server = LocalServer.start(0);
        // The AppUpdate entry carries a raw string that is itself escaped JSON. After the Java and
        // the JSON unescaping it reads {"version":"2.0"}, which findRaw must return. The
        // brightness entry carries only a value.
        String served = "{\"others\":[{\"name\":\"AppUpdate\",\"sign\":\"1\",\"value\":true,\"raw\":\"{\\\"version\\\":\\\"2.0\\\"}\"}],"
                + "\"app\":[{\"name\":\"brightness\",\"value\":true}]}";
        server.data("gray.json", served);
        AtomicInteger heard = new AtomicInteger();
        // Counts notifications; heard staying 1 after the bad fetch shows that update notifies
        // only when it takes a new set.
        GrayManager.INSTANCE.addListener(heard::incrementAndGet);
        try {
            assertTrue(fetch(server.baseUrl() + "/versions/info"));
            assertTrue(GrayManager.INSTANCE.canUse("AppUpdate", false));
            assertEquals("{\"version\":\"2.0\"}", GrayManager.INSTANCE.findRaw("AppUpdate"));
            assertTrue(GrayManager.INSTANCE.canUse("brightness", false));
            // showSubscription is absent from the served data, so its build default (false) still
            // holds: fetched switches replace values name by name, not the whole set.
            assertFalse(GrayManager.INSTANCE.canUse("showSubscription", true));
            assertEquals(1, heard.get());
            // The served string is stored verbatim under gray_json in the renvalio_gray
            // preferences.
            assertEquals(served, RuntimeEnvironment.getApplication()
                    .getSharedPreferences("renvalio_gray", Context.MODE_PRIVATE).getString("gray_json", null));

            // A body that is not JSON: fetch reports false, AppUpdate keeps its fetched value, and
            // no listener runs.
            server.data("gray.json", "not json");
            assertFalse(fetch(server.baseUrl() + "/versions/info"));
            assertTrue(GrayManager.INSTANCE.canUse("AppUpdate", false));
            assertEquals(1, heard.get());
            // Both fetches reached the server, so the false result comes from parsing, not from a
            // missing request.
            assertEquals(2, server.received("*/versions/info").size());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    private static boolean fetch(String url) throws InterruptedException {
        // A one-slot array receives the callback's Boolean, since a lambda may only capture
        // effectively final locals; null means no answer yet.
        Boolean[] result = new Boolean[1];
        GrayManager.INSTANCE.update(url, ok -> {
            result[0] = ok;
            return Unit.INSTANCE;
        });
        // Up to 500 rounds of draining the main looper and sleeping 20 ms, about 10 s in all. If
        // no answer comes, result[0] stays null and unboxing it to boolean throws
        // NullPointerException.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result[0];
    }
}
