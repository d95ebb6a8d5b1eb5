/*
 * Exercises LoginApi2 against a LocalServer started fresh for each test, checking both the request
 * each call sends (host and JSON body) and the reply it hands back through the callback. setUp
 * sets two system properties that pair a host pattern with the server's base URL, and the host
 * assertions show requests to passport.example and core-api.example arriving at that server. Rec
 * and the json/string helpers turn the callback hooks into a blocking wait that runs the main
 * looper. The second test checks that input validation reports through onError and sends nothing
 * to the server.
 */
package cn.renvalio.login.api.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.model.user.model.CaptChaCheckModel;
import cn.renvalio.commonlib.model.user.model.LoginModel;
import cn.renvalio.commonlib.model.user.resp.AuthCodeResp;
import cn.renvalio.commonlib.model.user.resp.CaptchaResp;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.callback.JsonCallback;
import cn.renvalio.lib.network.http.callback.StringCallback;
import cn.renvalio.lib.network.http.model.HHResponse;
import cn.renvalio.lib.network.http.model.Response;

import com.google.gson.JsonParser;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The passport client against the local passport: requests as the code builds them, replies parsed, input checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginApi2Test {
    /**
     * Started on port 0, so on any free port, and stopped in tearDown; it records each request by
     * path so tests can read its host and body.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        // Set before any call, so code that reaches App.appContext during a request finds the
        // Robolectric application.
        App.appContext = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests don't inherit the host mapping.
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        server.stop();
    }

    /** Collects the answers of one request; the main looper runs until it finished. */
    static class Rec<T> {
        /**
         * Filled from onSuccess and onError respectively; await reads only the first success.
         */
        final List<Response<T>> ok = new ArrayList<>(), failed = new ArrayList<>();
        boolean finished;

        /**
         * Polls up to 250 times, sleeping 20 ms and then idling the main looper, so about 5 s in
         * total; the idle lets callbacks posted to the main thread run. It fails unless onFinish
         * was seen and onError never was, then returns the body of the first success.
         */
        T await() throws InterruptedException {
            for (int i = 0; i < 250 && !finished; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("finished", finished);
            assertTrue("no error: " + failed, failed.isEmpty());
            return ok.get(0).body();
        }
    }

    /**
     * Records into r; onFinish is the hook that ends await's polling.
     */
    static <T> JsonCallback<T> json(Rec<T> r, java.lang.reflect.Type type) {
        return new JsonCallback<T>(type) {
            @Override public void onSuccess(Response<T> response) { r.ok.add(response); }
            @Override public void onError(Response<T> response) { r.failed.add(response); }
            @Override public void onFinish() { r.finished = true; }
        };
    }

    static StringCallback string(Rec<String> r) {
        return new StringCallback() {
            @Override public void onSuccess(Response<String> response) { r.ok.add(response); }
            @Override public void onError(Response<String> response) { r.failed.add(response); }
            @Override public void onFinish() { r.finished = true; }
        };
    }

    /**
     * Parses the body of the latest request to path as a JSON object; earlier requests to the same
     * path are ignored.
     */
    private com.google.gson.JsonObject lastBody(String path) {
        List<LocalServer.Req> got = server.received(path);
        return JsonParser.parseString(got.get(got.size() - 1).text()).getAsJsonObject();
    }

    @Test
    public void callsReachThePassportWithTheirParametersAndHandOnTheParsedReply() throws Exception {
        Rec<AuthCodeResp> code = new Rec<>();
        // Phone 5550100, auth type 1, country code 65 and session s1; the body checks below show
        // that authType, sessionId and countryCode reach the JSON of /auth_code/send.
        LoginApi2.sendCoreAuthCode(2, "5550100", 1, 65, "s1", false, json(code, AuthCodeResp.class));
        AuthCodeResp sent = code.await();
        assertTrue(sent.success);
        assertEquals("5550100", sent.data.phone);
        assertEquals("passport.example", server.received("/auth_code/send").get(0).host);
        com.google.gson.JsonObject body = lastBody("/auth_code/send");
        assertEquals(1, body.get("authType").getAsInt());
        assertEquals("s1", body.get("sessionId").getAsString());
        assertEquals(65, body.get("countryCode").getAsInt());

        Rec<CaptchaResp> captcha = new Rec<>();
        LoginApi2.createCaptcheCode(2, json(captcha, CaptchaResp.class));
        CaptchaResp.Captcha c = captcha.await().data;
        // The image is a data URI, and the text after its first comma is Base64; its decoded
        // content is used directly as the answer, which the local server accepts.
        String answer = new String(Base64.decode(c.image.substring(c.image.indexOf(',') + 1), Base64.DEFAULT));
        Rec<HHResponse<CaptChaCheckModel>> check = new Rec<>();
        LoginApi2.captcheCheck(answer, c.captchaId, 2, json(check,
                new com.google.gson.reflect.TypeToken<HHResponse<CaptChaCheckModel>>() {}.getType()));
        // A non-empty token shows that the check passed.
        assertFalse(check.await().data.token.isEmpty());

        Rec<String> login = new Rec<>();
        // A code login with an auth code makes /login carry registerType AUTH_CODE_REGISTER and
        // the code itself.
        LoginApi2.login(2, "5550100", "123456", null, LoginApi2.LOGINTYPE_CODE, 0, 65, false, string(login));
        assertTrue(login.await().contains("\"sessionId\""));
        assertEquals("AUTH_CODE_REGISTER", lastBody("/login").get("registerType").getAsString());
        assertEquals("123456", lastBody("/login").get("authCode").getAsString());

        Rec<HHResponse<LoginModel>> register = new Rec<>();
        LoginApi2.register(65, "5550101", 4321, "pw", 1, json(register,
                new com.google.gson.reflect.TypeToken<HHResponse<LoginModel>>() {}.getType()));
        assertEquals("5550101", register.await().data.account);
        // Registration goes to /token on a different host from the passport calls, with encrypt
        // set to true in the body.
        assertEquals("core-api.example", server.received("/token").get(0).host);
        assertTrue(lastBody("/token").get("encrypt").getAsBoolean());
    }

    @Test
    public void missingPhoneOrCodeFailsWithTheCodesOwnMessageAndSendsNothing() {
        // Each onError records its exception message; the assertions follow without idling the
        // looper, so these checks have to report during the call itself.
        List<String> errors = new ArrayList<>();
        StringCallback cb = new StringCallback() {
            @Override public void onSuccess(Response<String> response) { errors.add("success"); }
            @Override public void onError(Response<String> response) { errors.add(response.getException().getMessage()); }
        };
        LoginApi2.login(2, "", "123456", null, LoginApi2.LOGINTYPE_CODE, 0, 65, false, cb);
        LoginApi2.login(2, "5550100", "", null, LoginApi2.LOGINTYPE_CODE, 0, 65, false, cb);
        // With LOGINTYPE_PW a null password is rejected with the password prompt rather than the
        // code prompt.
        LoginApi2.login(2, "5550100", null, null, LoginApi2.LOGINTYPE_PW, 0, 65, false, cb);
        List<String> authErrors = new ArrayList<>();
        LoginApi2.sendCoreAuthCode(1, "", 1, 65, null, true, new JsonCallback<AuthCodeResp>() {
            @Override public void onSuccess(Response<AuthCodeResp> response) { authErrors.add("success"); }
            @Override public void onError(Response<AuthCodeResp> response) { authErrors.add(response.getException().getMessage()); }
        });
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(List.of(app.getString(cn.renvalio.login.R.string.input_phone_num),
                app.getString(cn.renvalio.commonlib.R.string.input_verification_code),
                app.getString(cn.renvalio.commonlib.R.string.input_pwd)), errors);
        // An empty phone for sendCoreAuthCode gets its own prompt, distinct from the login one.
        assertEquals(List.of(app.getString(cn.renvalio.commonlib.R.string.set_phone_num)), authErrors);
        // Neither path received a request, so validation stops each call before sending.
        assertTrue(server.received("/login").isEmpty());
        assertTrue(server.received("/auth_code").isEmpty());
    }
}
