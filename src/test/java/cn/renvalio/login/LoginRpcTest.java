/*
 * Checks the login methods of DefaultJsonRpcServer through a RecordingRouter joined to a host
 * FragmentActivity. setUp sets App.appContext, initialises ARouter, registers the routes and
 * installs a package named com.google.android.gms before the activity and server are built. call
 * clears sent before each request and returns the last message, or null when nothing has been sent
 * yet. signIn runs the sign-in activity the login started, passes its result code and intent to
 * onActivityResult, and polls the main looper until the reply arrives.
 */
package cn.renvalio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.arouter.Routes;
import cn.renvalio.commonlib.html5.jsonrpc.RecordingRouter;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The login group over the JSON-RPC bridge, with the sign-in stand-ins playing the platforms' screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRpcTest {
    private final RecordingRouter router = new RecordingRouter();
    private final List<JSONObject> sent = router.sent;
    private DefaultJsonRpcServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        App.appContext = app;
        ARouter.init(app);
        Routes.register();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server = new DefaultJsonRpcServer();
        router.join(server, activity);
    }

    private JSONObject call(String method, String params) throws Exception {
        sent.clear();
        router.receiveRpcString("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}");
        // null means the call has not answered yet, as with thirdLogin, which replies only after
        // its sign-in screen returns.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Runs the sign-in screen the login started, hands its result back through the bridge and returns the reply. */
    private JSONObject signIn(Class<? extends Activity> screen) throws Exception {
        // get removes the intent from the queue, so each signIn consumes one started screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The screen is built with the login's own intent and only created; the result it set by
        // then goes to onActivityResult under the original request code.
        Activity a = Robolectric.buildActivity(screen, started.intent).create().get();
        server.onActivityResult(started.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // Up to 50 rounds of 10 ms with the main looper idled; if no reply arrives, the get below
        // throws.
        for (int i = 0; i < 50 && sent.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sent.get(sent.size() - 1).getJSONObject("result");
    }

    @Test
    public void platformsAndSupportPerPlatform() throws Exception {
        // Platforms come back as an ordered array, facebook then google; isSupport replies with a
        // bare boolean, false for any platform outside that list.
        assertEquals("[\"facebook\",\"google\"]", call("login.getPlatforms", "{}").getJSONObject("result").getJSONArray("platforms").toString());
        assertTrue(call("login.isSupport", "{\"platform\":\"google\"}").getBoolean("result"));
        assertTrue(call("login.isSupport", "{\"platform\":\"facebook\"}").getBoolean("result"));
        assertFalse(call("login.isSupport", "{\"platform\":\"wechat\"}").getBoolean("result"));
    }

    @Test
    public void thirdLoginRepliesThePlatformsTokenAndOpenIdOrTheFirebaseTokenAndEmail() throws Exception {
        SignInHubActivity.signedInAccount = new GoogleSignInAccount("g-100", "g-id-token-1", "kid@example.com");
        // thirdLogin sends nothing until the sign-in screen returns.
        assertNull(call("app.thirdLogin", "{\"thirdLoginFrom\":\"google\"}"));
        JSONObject google = signIn(SignInHubActivity.class);
        // Code 0 means success; Google replies openId and idToken, and Facebook replies
        // accessToken and openId.
        assertEquals(0, google.getInt("code"));
        assertEquals("g-100", google.getString("openId"));
        assertEquals("g-id-token-1", google.getString("idToken"));

        FacebookActivity.signedInAccount = new AccessToken("fb-token-1", "app", "fb-200");
        call("app.thirdLogin", "{\"thirdLoginFrom\":\"facebook\"}");
        JSONObject facebook = signIn(FacebookActivity.class);
        assertEquals(0, facebook.getInt("code"));
        assertEquals("fb-token-1", facebook.getString("accessToken"));
        assertEquals("fb-200", facebook.getString("openId"));

        FirebaseAuth.getInstance().addProviderAccount("google.com", "g-id-token-1", "kid@example.com");
        call("login.getAuth", "{\"thirdLoginFrom\":\"google\",\"type\":\"firebase\"}");
        JSONObject firebase = signIn(SignInHubActivity.class);
        assertEquals(0, firebase.getInt("code"));
        // With type firebase, accessToken holds the Firebase token rather than the platform's, and
        // the email comes under data.
        assertTrue(firebase.getString("accessToken").startsWith("fbid."));
        assertEquals("kid@example.com", firebase.getJSONObject("data").getString("email"));
    }

    @Test
    public void cancelCollisionAndUnknownPlatformGiveTheirCodes() throws Exception {
        // With no signed-in account, the Facebook screen ends without a token, which is reported
        // as code -2.
        FacebookActivity.signedInAccount = null;
        call("app.thirdLogin", "{\"thirdLoginFrom\":\"facebook\"}");
        assertEquals(-2, signIn(FacebookActivity.class).getInt("code"));

        // The same email already signed in through Google: Firebase refuses the Facebook account with 17012.
        FirebaseAuth.getInstance().addProviderAccount("google.com", "g-id-token-2", "twin@example.com");
        FirebaseAuth.getInstance().addProviderAccount("facebook.com", "fb-token-2", "twin@example.com");
        SignInHubActivity.signedInAccount = new GoogleSignInAccount("g-101", "g-id-token-2", "twin@example.com");
        call("app.thirdLogin", "{\"thirdLoginFrom\":\"google\",\"type\":\"firebase\"}");
        assertEquals(0, signIn(SignInHubActivity.class).getInt("code"));
        FacebookActivity.signedInAccount = new AccessToken("fb-token-2", "app", "fb-201");
        call("app.thirdLogin", "{\"thirdLoginFrom\":\"facebook\",\"type\":\"firebase\"}");
        assertEquals(17012, signIn(FacebookActivity.class).getInt("code"));
        // Signed in, but the forced token refresh fails: the call is still answered.
        FirebaseAuth.getInstance().failNextTokenRefresh(new java.io.IOException("network error"));
        call("app.thirdLogin", "{\"thirdLoginFrom\":\"google\",\"type\":\"firebase\"}");
        // The failed refresh is reported as code -4.
        assertEquals(-4, signIn(SignInHubActivity.class).getInt("code"));

        // An unknown platform gets a JSON-RPC error object instead of a result, with code -4 and
        // message "non-supported platform".
        JSONObject error = call("app.thirdLogin", "{\"thirdLoginFrom\":\"wechat\"}").getJSONObject("error");
        assertEquals(-4, error.getInt("code"));
        assertEquals("non-supported platform", error.getString("message"));
    }

    @Test
    public void logoutSignsThePlatformsOutAndVerifyReceiveFinishesWithTheToken() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-3", "app", "fb-202"));
        FirebaseAuth.getInstance().addProviderAccount("facebook.com", "fb-token-3", null);
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.FacebookAuthProvider.getCredential("fb-token-3"));
        // userLogout with a platform list clears that platform's current token and the Firebase
        // user, and replies with a null result.
        assertTrue(call("app.userLogout", "{\"platform\":[\"facebook\"]}").isNull("result"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(call("login.logout", "{}").isNull("result"));

        // verifyReceive sends no reply; it finishes the host activity with RESULT_OK and the token
        // as an extra.
        assertNull(call("user.verifyReceive", "{\"token\":\"captcha-token\"}"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("captcha-token", shadowOf(activity).getResultIntent().getStringExtra("token"));
    }
}
