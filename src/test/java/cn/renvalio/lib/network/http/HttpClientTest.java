/*
 * Tests the HttpClient wrapper against a LocalServer started on a free port. Each setUp sets two
 * system properties that, together with SwitchHostLocalInterceptor, send *.example hosts to the
 * local server. It also installs an OkHttpClient whose first interceptor throws IOException while
 * failFirst is positive, so attempts can be counted. Async calls report into a Recorder, which
 * await waits on by sleeping and idling the main looper until onFinish has run; sync calls use
 * execute directly.
 */
package cn.renvalio.lib.network.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;
import cn.renvalio.lib.network.http.callback.JsonCallback;
import cn.renvalio.lib.network.http.callback.StringCallback;
import cn.renvalio.lib.network.http.convert.JsonConvert;
import cn.renvalio.lib.network.http.model.HHResponse;
import cn.renvalio.lib.network.http.model.HttpHeaders;
import cn.renvalio.lib.network.http.model.Response;
import cn.renvalio.lib.network.http.tag.Timeout;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HttpClient through the host setting to the local server: sync and async runs, bodies, errors, retries, timeouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {
    /**
     * The host matches the "*.example" pattern set in setUp, and the "/api" prefix is kept on the
     * way to the local server.
     */
    static final String GATEWAY = "https://main-gateway.example/api";
    LocalServer server;
    /**
     * Number of upcoming requests that fail with IOException before reaching the network;
     * getAndDecrement drives it below zero afterwards, which lets later requests pass.
     */
    final AtomicInteger failFirst = new AtomicInteger();

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, and baseUrl reports the address that was
        // picked.
        server = LocalServer.start(0);
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
        // The shared singleton's client is replaced in every setUp, so each test gets a fresh
        // chain bound to its own failFirst. The failing interceptor is added first, so it runs
        // before the host switch.
        HttpClient.getInstance().setOkHttpClient(new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    if (failFirst.getAndDecrement() > 0) throw new IOException("boom");
                    return chain.proceed(chain.request());
                })
                .addInterceptor(new SwitchHostLocalInterceptor()).build());
    }

    @After
    public void tearDown() {
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        server.stop();
    }

    /** Runs the main looper until the callback has finished. */
    static <T> Recorder<T> await(Recorder<T> r) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds, before the finished assertion fails.
        for (int i = 0; i < 250 && !r.finished; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback finished", r.finished);
        return r;
    }

    /**
     * ok and failed collect responses from the matching callbacks, and onFinish sets finished.
     */
    static class Recorder<T> {
        final List<Response<T>> ok = new ArrayList<>(), failed = new ArrayList<>();
        boolean finished;
    }

    static StringCallback strings(Recorder<String> r) {
        return new StringCallback() {
            @Override public void onSuccess(Response<String> response) { r.ok.add(response); }
            @Override public void onError(Response<String> response) { r.failed.add(response); }
            @Override public void onFinish() { r.finished = true; }
        };
    }

    @Test
    public void syncConverterCallReachesTheLocalServerThroughTheHostSetting() {
        long before = System.currentTimeMillis();
        // JsonConvert with a TypeToken parses the body into HHResponse<Long>, and
        // adapt().execute() runs the request synchronously on the test thread.
        Response<HHResponse<Long>> r = HttpClient.get(GATEWAY + "/account_center/setting/getSystemTime")
                .converter(new JsonConvert<HHResponse<Long>>(new TypeToken<HHResponse<Long>>() {}.getType()))
                .adapt().execute();
        assertTrue(r.isSuccessful());
        assertTrue(r.body().success);
        // data must be a timestamp taken between the moments just before and just after the call.
        assertTrue(r.body().data >= before && r.body().data <= System.currentTimeMillis());
        LocalServer.Req got = server.received("*/getSystemTime").get(0);
        // The local server sees the gateway's own host and the full path, so the host switch
        // changes where the request goes but not its Host or path.
        assertEquals("main-gateway.example", got.host);
        assertEquals("/api/account_center/setting/getSystemTime", got.path);
    }

    @Test
    public void eachVerbSendsHeadersParamsAndBodyByItsRule() throws Exception {
        // Common headers added to the singleton go out with every later request, as the httpClient
        // header on the POST shows.
        HttpClient.getInstance().addCommonHeaders(new HttpHeaders("httpClient", "hh-android-http"));
        Recorder<String> post = new Recorder<>();
        // isSpliceUrl(true) moves params into the query even though the body is JSON; below, the
        // query is "a=1" and the body is the JSON.
        HttpClient.post(GATEWAY + "/push/report").headers("user-token", "t1").params("a", "1").isSpliceUrl(true)
                .upJson("{\"k\":1}").execute(strings(post));
        assertEquals("{\"success\":true}", await(post).ok.get(0).body());
        // execute without a callback returns the raw response, which is closed to release its
        // connection.
        HttpClient.put(GATEWAY + "/push/put").params("a", "2").execute().close();
        HttpClient.get(GATEWAY + "/versions/info").params("b", 3L).execute().close();

        LocalServer.Req p = server.received("*/push/report").get(0);
        assertEquals("POST", p.method);
        assertEquals("a=1", p.query);
        assertEquals("{\"k\":1}", p.text());
        assertEquals("t1", p.header("user-token"));
        assertEquals("hh-android-http", p.header("httpClient"));
        assertTrue(p.header("Content-Type").startsWith("application/json"));
        LocalServer.Req u = server.received("*/push/put").get(0);
        assertEquals("PUT", u.method);
        assertNull(u.query);
        // For PUT without splicing, params become a form body and the query stays null; for GET,
        // params go to the query and the body is empty.
        assertEquals("a=2", u.text());
        LocalServer.Req g = server.received("*/versions/info").get(0);
        assertEquals("b=3", g.query);
        assertEquals(0, g.body.length);
    }

    public static class Country {
        String countryName;
        int countryCode;
    }

    /**
     * No type is passed to JsonCallback; the generic argument of the anonymous subclass,
     * HHResponse<List<Country>>, is what the body is parsed into.
     */
    @Test
    public void jsonCallbackParsesTheTypeArgumentOfItsSubclass() throws Exception {
        server.handle("/login/c_code", r -> LocalServer.Reply.json(
                "{\"success\":true,\"data\":[{\"countryName\":\"Singapore\",\"countryCode\":65}]}"));
        Recorder<HHResponse<List<Country>>> r = new Recorder<>();
        HttpClient.get("https://passport.example/login/c_code").execute(new JsonCallback<HHResponse<List<Country>>>() {
            @Override public void onSuccess(Response<HHResponse<List<Country>>> response) { r.ok.add(response); }
            @Override public void onFinish() { r.finished = true; }
        });
        Country c = await(r).ok.get(0).body().data.get(0);
        assertEquals("Singapore", c.countryName);
        assertEquals(65, c.countryCode);
    }

    @Test
    public void errorsReachOnErrorWithStatusOrException() throws Exception {
        Recorder<String> missing = new Recorder<>();
        HttpClient.get(GATEWAY + "/nothing/here").execute(strings(missing));
        // A 404 goes to onError with the status, no exception and no body, and onSuccess is never
        // called.
        Response<String> e = await(missing).failed.get(0);
        assertTrue(missing.ok.isEmpty());
        assertEquals(404, e.code());
        assertNull(e.getException());
        assertNull(e.body());

        Recorder<Integer> bad = new Recorder<>();
        HttpClient.get(GATEWAY + "/versions/info").execute(new JsonCallback<Integer>() {
            @Override public void onSuccess(Response<Integer> response) { bad.ok.add(response); }
            @Override public void onError(Response<Integer> response) { bad.failed.add(response); }
            @Override public void onFinish() { bad.finished = true; }
        });
        // A 200 body that cannot parse as Integer still ends in onError, with the parse exception
        // attached and the status kept.
        Response<Integer> b = await(bad).failed.get(0);
        assertEquals(200, b.code());
        assertNotNull(b.getException());

        // A malformed url fails inside execute, with IllegalArgumentException held in the response
        // instead of thrown.
        Response<String> invalid = HttpClient.get("not a url").converter(new JsonConvert<String>(String.class)).adapt().execute();
        assertFalse(invalid.isSuccessful());
        assertTrue(invalid.getException() instanceof IllegalArgumentException);
    }

    @Test
    public void retryCountRetriesNetworkFailuresOnly() throws Exception {
        failFirst.set(2);
        // With failFirst at 2 and retryCount 2, the first two attempts throw and the third reaches
        // the server, so exactly one request arrives.
        HttpClient.get(GATEWAY + "/versions/info").retryCount(2).execute().close();
        assertEquals(1, server.received().size());

        failFirst.set(2);
        Recorder<String> r = new Recorder<>();
        // With retryCount 1 only two attempts are made and both throw, so onError gets the "boom"
        // exception and the server count stays at 1 from the previous call.
        HttpClient.get(GATEWAY + "/versions/info").retryCount(1).execute(strings(r));
        assertEquals("boom", await(r).failed.get(0).getException().getMessage());
        assertEquals(1, server.received().size());

        Recorder<String> notFound = new Recorder<>();
        // A 404 is an answer, not a network failure, so retryCount 3 still sends a single request.
        HttpClient.get(GATEWAY + "/nothing").retryCount(3).execute(strings(notFound));
        await(notFound);
        assertEquals(1, server.received("/api/nothing").size());
    }

    @Test
    public void timeoutFailsASlowAnswer() {
        server.handle("*/slow", r -> {
            Thread.sleep(1500);
            return LocalServer.Reply.json("{}");
        });
        // All three 300 ms limits are far below the handler's 1500 ms sleep, so waiting for the
        // answer times out.
        Response<String> r = HttpClient.get(GATEWAY + "/slow").timeout(new Timeout(300, 300, 300, TimeUnit.MILLISECONDS))
                .converter(new JsonConvert<String>(String.class)).adapt().execute();
        assertTrue(r.getException() instanceof SocketTimeoutException);
    }
}
