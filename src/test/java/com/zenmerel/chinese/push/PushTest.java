/*
 * Exercises the push path with the app's own Application. deliver() hands a messaging intent to
 * PushService, and the NotificationService it starts posts the notification. tap() builds
 * PushActivity with a URL-encoded push-info extra and returns the activity that PushActivity
 * starts. The last test makes PushManager report the push token to a LocalServer. setUp marks the
 * app as not running and makes unresolvable intents throw, and tearDown removes the two
 * ExpirableCache entries that routing may park, so every test starts from the same state.
 */
package com.zenmerel.chinese.push;

import static cn.renvalio.commonlib.utils.download.DownLoadManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.renvalio.commonlib.activity.MiniAppActivity;
import cn.renvalio.commonlib.html5.Html5Activity;
import cn.renvalio.commonlib.html5.LocalStorage;
import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.flutter.activity.MyFlutterMainActivity;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.storage.StorageModule;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.URLDecoder;
import java.net.URLEncoder;

import localserver.LocalServer;
import okhttp3.OkHttpClient;

/** J9, with the app's Application started: a data message becomes a notification on COMMON_PUSH, its tap routes by push type, the token reaches the gateway. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is initialised here, ahead of the services and activities that each test builds.
        StorageModule.init(app);
        shadowApp = shadowOf(app);
        // Each test starts with the app reported as not running; tests that need the other branch
        // set the flag themselves between taps.
        MyFlutterMainActivity.Companion.setAppRunning(false);
        // As on a device, an intent that no activity takes throws (PushActivity.tryOpenSchema counts on it).
        shadowApp.checkActivities(true);
    }

    @After
    public void tearDown() {
        // Routing while the app is not running parks an intent or a scheme URL under these keys;
        // removing both keeps one test's value from being read by the next.
        ExpirableCache.remove("pending_intent");
        ExpirableCache.remove("scheme_url");
    }

    /**
     * Title and body travel in the gcm.notification extras. A null pushInfo leaves the push-info
     * extra off entirely.
     */
    private void deliver(String pushInfo) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "New lesson").putExtra("gcm.notification.body", "Tap to learn");
        if (pushInfo != null) message.putExtra(PushActivity.PUSH_INFO_KEY, pushInfo);
        // Only create and one startCommand run. Whatever the service starts is then read from the
        // shadow application.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensPushActivity() {
        deliver("{\"id\":\"7\",\"type\":0}");
        // PushService does not post anything itself; it starts NotificationService, and that
        // started intent is replayed into a built service below.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("COMMON_PUSH", n.getChannelId());
        assertEquals("New lesson", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to learn", n.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent must carry FLAG_IMMUTABLE, since Android 12 and later require
        // every PendingIntent to declare its mutability.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent is implicit, with an action prefixed by the package name, and the
        // manifest must resolve it to PushActivity.
        assertEquals(app.getPackageName() + ".ACTION_PUSH_ACTIVITY", tap.getAction());
        assertEquals(PushActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // The notification passes the push info on unchanged, while tap() below sends it
        // URL-encoded.
        assertEquals("{\"id\":\"7\",\"type\":0}", tap.getStringExtra(PushActivity.PUSH_INFO_KEY));

        // the service stops once it has posted; the next push starts a new one, which posts beside the first
        assertTrue(shadowOf(service).isStoppedBySelf());
        deliver("{\"id\":\"8\",\"type\":0}");
        Robolectric.buildService(NotificationService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        // A count of 2 shows that the second notification was not posted under the same id and tag
        // as the first.
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void aMessageWithoutPushInfoPostsNothing() {
        // Without push info, PushService starts no NotificationService, so nothing can be posted.
        deliver(null);
        assertNull(shadowApp.getNextStartedService());
    }

    private Intent tap(String pushInfo) {
        // URLEncoder.encode(String) uses the platform's default charset.
        Intent intent = new Intent(app.getPackageName() + ".ACTION_PUSH_ACTIVITY").putExtra(PushActivity.PUSH_INFO_KEY, URLEncoder.encode(pushInfo));
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, intent).create().get();
        // PushActivity must finish during onCreate. Its next started activity is returned, or null
        // if it started none.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean isLauncher(Intent intent) {
        // The launcher is recognised by CATEGORY_LAUNCHER alone, whatever component the intent
        // names.
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void theTapRoutesByPushType() throws Exception {
        assertTrue("type 0, app not running: the launcher", isLauncher(tap("{\"type\":0,\"url\":\"\"}")));

        MyFlutterMainActivity.Companion.setAppRunning(true);
        Intent page = tap("{\"type\":1,\"url\":\"http://www.lessons.example/a\",\"title\":\"A\"}");
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.lessons.example/a", page.getStringExtra("extra_url"));
        // With the app running, the same type-0 push starts nothing, so tap() returns null.
        assertNull(tap("{\"type\":0,\"url\":\"\"}"));

        // A URL in the app's own scheme becomes an ACTION_VIEW intent restricted to the app's
        // package, with the URL as its data.
        Intent own = tap("{\"type\":1,\"url\":\"renvalio-ailite://toRoot\"}");
        assertEquals(Intent.ACTION_VIEW, own.getAction());
        assertEquals(app.getPackageName(), own.getPackage());
        assertEquals(Uri.parse("renvalio-ailite://toRoot"), own.getData());

        MyFlutterMainActivity.Companion.setAppRunning(false);
        // With the app not running, a web URL opens the launcher and parks an intent carrying the
        // URL as extra_url under "pending_intent".
        assertTrue(isLauncher(tap("{\"type\":1,\"url\":\"https://www.lessons.example/b\"}")));
        Intent parked = (Intent) ExpirableCache.get("pending_intent");
        assertEquals("https://www.lessons.example/b", parked.getStringExtra("extra_url"));

        // A mini-app push while the app is not running opens the launcher and stores a scheme URL
        // whose params value is URL-encoded JSON. Decoding the text after "params=" (7 characters)
        // gives back the path with its own "?a=1&b=2" query intact.
        assertTrue(isLauncher(tap("{\"type\":2,\"url\":\"/x\",\"extra\":{\"isOpenMini\":1,\"openmini\":{\"domain\":\"mini.example\",\"path\":\"/p?a=1&b=2\"}}}")));
        String scheme = (String) ExpirableCache.get("scheme_url");
        String params = URLDecoder.decode(scheme.substring(scheme.indexOf("params=") + 7), "utf-8");
        assertEquals("/p?a=1&b=2", JsonParser.parseString(params).getAsJsonObject().get("path").getAsString());

        MyFlutterMainActivity.Companion.setAppRunning(true);
        Intent mini = tap("{\"type\":2,\"url\":\"/x\",\"extra\":{\"isOpenMini\":1,\"openmini\":{\"domain\":\"mini.example\",\"path\":\"/p\"}}}");
        assertEquals(MiniAppActivity.class.getName(), mini.getComponent().getClassName());
        assertEquals("http://mini.example/p", mini.getStringExtra("extra_url"));
        Intent peppa = tap("{\"type\":2,\"url\":\"/lesson/3\"}");
        // Without mini-app data, type 2 keeps the path at the end of the URL but puts a base in
        // front of it, so the extra is longer than "/lesson/3".
        assertTrue(peppa.getStringExtra("extra_url").endsWith("/lesson/3"));
        assertNotEquals("/lesson/3", peppa.getStringExtra("extra_url"));
    }

    @Test
    public void thePushTokenIsReportedOnlyWithAUserToken() throws Exception {
        LocalServer server = LocalServer.start(0);
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
        // Replacing the shared OkHttpClient with one that runs SwitchHostLocalInterceptor applies
        // the host setting to the app's own requests.
        HttpClient.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor()).build());
        try {
            FirebaseMessaging.getInstance().setToken("fcm-token-1");
            // The first upload runs with an empty user token. The count of exactly 1 below shows
            // that only the second call, made after "u-1" is set, reached the server.
            LocalStorage.getInstance().set("user-token", "");
            PushManager.INSTANCE.uploadPushToken();
            LocalStorage.getInstance().set("user-token", "u-1");
            PushManager.INSTANCE.uploadPushToken();
            await(() -> !server.received("*/reportPushInfo").isEmpty());
            assertEquals(1, server.received("*/reportPushInfo").size());
            JsonObject sent = JsonParser.parseString(server.received("*/reportPushInfo").get(0).text()).getAsJsonObject();
            assertEquals("fcm-token-1", sent.get("pushToken").getAsString());
            assertEquals(app.getPackageName(), sent.get("bundleId").getAsString());
            assertEquals(1, sent.get("systemType").getAsInt());
            assertEquals(1, sent.get("tokenType").getAsInt());
            assertTrue(sent.has("appVersion") && sent.has("deviceId"));
            // The server stores the report under the device id, and the stored text must equal the
            // sent JSON as Gson prints it.
            assertEquals(sent.toString(), server.data("push/" + sent.get("deviceId").getAsString() + ".json"));
        } finally {
            System.clearProperty("config.key.holder");
            System.clearProperty("config.value.holder");
            server.stop();
        }
    }
}
