/*
 * Runs the app's OkHttp interceptors against a local server. SwitchHostLocalInterceptor is added
 * last in each client, so any host matching the config.key.holder patterns is sent to the server's
 * base URL. setUp starts the server, gives the shared HttpClient a client with that interceptor
 * and maps *.example and exact.test; tearDown clears the mapping and stops the server. awaitMain
 * polls for results of work finishing on other threads. The server records each request with its
 * host, which is how the tests see a switch to a gray or backup host.
 */
package cn.renvalio.commonlib.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.renvalio.commonlib.utils.download.DownloadRequestInterceptor;
import cn.renvalio.downloader.Downloader;
import cn.renvalio.downloader.utils.DownloadHostUtil;
import cn.renvalio.gray.GrayManager;
import cn.renvalio.lib.network.http.HttpClient;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import localserver.LocalServer;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host setting, gray host switching, the no-network failure, backup hosts (API and download) and HttpRequest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterceptorsTest {
    LocalServer server;
    Application app;

    @Before
    public void setUp() {
        server = LocalServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The shared HttpClient gets the mapping too, so requests it makes during these tests
        // reach the local server.
        HttpClient.getInstance().init(app).setOkHttpClient(new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor()).build());
        // Patterns are comma separated; as the first test shows, *.example matches subdomains of
        // example but not example itself.
        System.setProperty("config.key.holder", "*.example, exact.test");
        System.setProperty("config.value.holder", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        server.stop();
    }

    /**
     * Applies the mapping to a url directly, without making a call.
     */
    static String switched(String url) {
        return SwitchHostLocalInterceptor.switchUrl(HttpUrl.get(url)).toString();
    }

    /**
     * Up to 250 passes of a 20 ms sleep and a main-looper idle, about five seconds; fails if the
     * condition still does not hold.
     */
    static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void hostSettingMapsMatchingHostsOnly() {
        String base = server.baseUrl();
        // The mapped url keeps the path and query and takes its scheme, host and port from the
        // base.
        assertEquals(base + "/api/x?q=1", switched("https://a.main-gateway.example/api/x?q=1"));
        assertEquals(base + "/x", switched("https://exact.test/x"));
        assertEquals("https://example/x", switched("https://example/x"));
        assertEquals("https://other.test/x", switched("https://other.test/x"));

        // With the properties cleared, the mapping comes from the default shared preferences under
        // the same two keys.
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        assertEquals("https://a.example/x", switched("https://a.example/x"));
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("config.key.holder", "a.example").putString("config.value.holder", "127.0.0.1:9").commit();
        assertEquals("https://127.0.0.1:9/x", switched("https://a.example/x"));
    }

    @Test
    public void grayFetchedFromTheLocalServerSwitchesHosts() throws Exception {
        // gray.json turns on switch_host, with raw mapping old.example to new.example.
        server.data("gray.json", "{\"others\":[{\"name\":\"switch_host\",\"value\":true,"
                + "\"raw\":\"{\\\"old.example\\\":\\\"new.example\\\"}\"}]}");
        Boolean[] fetched = new Boolean[1];
        GrayManager.INSTANCE.update("https://gray.example/versions/info?platform=android", ok -> {
            fetched[0] = ok;
            return Unit.INSTANCE;
        });
        awaitMain(() -> fetched[0] != null);
        assertTrue(fetched[0]);
        // SwitchHostInterceptor runs first and rewrites old.example to new.example; the local
        // interceptor then sends the request to the server, which records the new host.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SwitchHostInterceptor())
                .addInterceptor(new SwitchHostLocalInterceptor()).build();
        client.newCall(new Request.Builder().url("https://old.example/api/time").build()).execute().close();
        assertEquals("new.example", server.received("/api/time").get(0).host);
    }

    @Test
    public void noNetworkFailsAtOnceWithoutSendingTheRequest() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new NoNetworkInterceptor())
                .addInterceptor(new SwitchHostLocalInterceptor()).build();
        Request request = new Request.Builder().url("https://main-gateway.example/api/time").build();
        client.newCall(request).execute().close();
        // With a network the request goes through; once the active network is removed, the
        // interceptor throws before sending, so the server count stays at 1.
        assertEquals(1, server.received().size());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            client.newCall(request).execute();
            fail("no network");
        } catch (NoNetworkInterceptor.NoNetworkException expected) {
        }
        assertEquals(1, server.received().size());
    }

    @Test
    public void failedHostIsTriedAgainOnItsBackupHost() throws Exception {
        // The backups for dead.test are gone.test, then live.example.
        server.handle("/hosts.json", r -> LocalServer.Reply.json("{\"dead.test\":[\"gone.test\",\"live.example\"]}"));
        HostBackup.getInstance().init(server.baseUrl() + "/hosts.json");
        awaitMain(() -> HostBackup.getInstance().getBackups("dead.test").size() == 2);
        // Every .test host fails to resolve, so dead.test and its first backup gone.test both fail
        // and only live.example, mapped to the local server, answers.
        Dns dns = host -> {
            if (host.endsWith(".test")) throw new UnknownHostException(host);
            return Dns.SYSTEM.lookup(host);
        };
        OkHttpClient client = new OkHttpClient.Builder().dns(dns).addInterceptor(new HostBackupInterceptor())
                .addInterceptor(new SwitchHostLocalInterceptor()).build();
        client.newCall(new Request.Builder().url("https://dead.test/its/upload")
                .post(okhttp3.RequestBody.create("[]", null)).build()).execute().close();
        assertEquals("live.example", server.received("/its/upload").get(0).host);
    }

    @Test
    public void failedDownloadIsTriedOnTheConfiguredBackupHost() throws Exception {
        Downloader.init(app);
        DownloadHostUtil.INSTANCE.setConfigApi("https://download-config.example/online/renvalio.json");
        DownloadHostUtil.INSTANCE.reRequestServiceHost();
        // Waits until the fetched config lists backups for res-online.example.
        awaitMain(() -> !DownloadHostUtil.INSTANCE.getBackupHosts("res-online.example").isEmpty());
        // The primary host gets a 503 and any other host the zip body, so an overall 200 means the
        // request was retried elsewhere.
        server.handle("/v1/online/pkg.zip", r -> r.host.equals("res-online.example")
                ? LocalServer.Reply.json(503, "{}") : LocalServer.Reply.json("{\"zip\":1}"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new DownloadRequestInterceptor(app, "main"))
                .addInterceptor(new SwitchHostLocalInterceptor()).build();
        try (okhttp3.Response r = client.newCall(new Request.Builder().url("https://res-online.example/v1/online/pkg.zip").build()).execute()) {
            assertEquals(200, r.code());
        }
        // The second recorded request, at index 1, went to the backup host res-cdn.example.
        assertEquals("res-cdn.example", server.received("/v1/online/pkg.zip").get(1).host);
    }

    @Test
    public void httpRequestPostsParamsAsJson() throws Exception {
        String[] body = new String[1];
        // The map with id 7 is sent as the JSON body {"id":7}.
        HttpRequest.getInstance().post("https://main-gateway.example/api/push/read/7",
                Collections.singletonMap("id", 7), new StringCallback() {
                    @Override public void onSuccess(String s) { body[0] = s; }
                });
        awaitMain(() -> body[0] != null);
        List<LocalServer.Req> got = server.received("*/push/read/7");
        assertEquals("{\"id\":7}", got.get(0).text());
        // The callback receives the raw response body the local server sent back.
        assertEquals("{\"success\":true}", body[0]);
    }
}
