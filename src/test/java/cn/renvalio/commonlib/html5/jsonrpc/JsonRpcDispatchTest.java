/*
 * Checks how the bridge dispatches JSON-RPC calls, with the app's HHJsonRpcServer joined to a
 * RecordingRouter that keeps every reply as JSON. call clears that record, feeds one string in as
 * a page would, and returns the last reply, or null when nothing was sent. The tests cover methods
 * found on the server, on a parent server, on a sub-server and on none of them. They also cover a
 * sub-server added after joining, which starts an activity and answers on its result. Finally they
 * cover app methods that answer without a host page or fail when no app handles a share.
 */
package cn.renvalio.commonlib.html5.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.flutter.rpc.FlutterJsonRpcServer;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.zenmerel.chinese.html5.HHJsonRpcServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatch rules of the bridge: the wrap chain, sub-servers, errors and activity results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonRpcDispatchTest {
    /**
     * Built at field initialisation, so sent is the same list the router adds to throughout each
     * test.
     */
    private final RecordingRouter router = new RecordingRouter();
    private final List<JSONObject> sent = router.sent;
    private HHJsonRpcServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        App.setAppContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server = new HHJsonRpcServer();
        router.join(server, activity);
    }

    /**
     * Returns null when the router sent nothing, as for a call without an id or for text that is
     * not JSON.
     */
    private JSONObject call(String json) {
        sent.clear();
        router.receiveRpcString(json);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void ownMethodsThenSuperclassThenSubServersElseMethodNotFound() throws Exception {
        assertEquals("1.1.6", call("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"api.version\"}").get("result"));

        // message.subscribe is DefaultJsonRpcServer's: HHJsonRpcServer_Rpc hands it up the chain.
        JSONObject reply = call("{\"id\":2,\"method\":\"message.subscribe\",\"params\":{\"endpoint\":\"/x\"}}");
        assertEquals(2, reply.getInt("id"));
        // Subscribe answers with a null result but records the endpoint on the router.
        assertTrue(reply.isNull("result"));
        assertTrue(router.getWebSubscribeMessages().contains("/x"));

        // LoginRpc comes from login.InitSdk's rpcServerName.
        assertEquals(false, call("{\"id\":3,\"method\":\"login.isSupport\",\"params\":{\"platform\":\"none\"}}").get("result"));

        // A string id is echoed too; an unknown method gets -32601.
        JSONObject error = call("{\"id\":\"a\",\"method\":\"no.such\"}").getJSONObject("error");
        assertEquals(-32601, error.getInt("code"));
        // A message without an id is a notification and gets no reply even for an unknown method;
        // unparseable text gets none either.
        assertNull(call("{\"method\":\"no.such\"}"));
        assertNull(call("not json"));
    }

    @Test
    public void subServerAddedLaterGetsTheActivityAndItsResult() throws Exception {
        // Although it is added after join, the sub-server still reaches the activity given to the
        // server and starts VerifyCodeActivity from it.
        server.addRpcServer(new FlutterJsonRpcServer());
        call("{\"id\":7,\"method\":\"user.showSlideVerificationCode\",\"params\":{\"businessId\":\"b\"}}");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("cn.renvalio.login.VerifyCodeActivity", started.getComponent().getClassName());

        sent.clear();
        // The result goes to the server, and the reply carries the original call's id 7 together
        // with the token from the result intent.
        server.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("token", "t1"));
        assertEquals(7, sent.get(0).getInt("id"));
        assertEquals("t1", sent.get(0).getJSONObject("result").getString("token"));
    }

    @Test
    public void appMethodsMended() throws Exception {
        // No host page: the right button update is still answered.
        assertTrue(call("{\"id\":1,\"method\":\"app.updateRightButton\",\"params\":{\"status\":\"show\",\"text\":\"t\"}}").isNull("result"));

        // Sharing to an app that is not installed fails with -32001.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JSONObject share = call("{\"id\":2,\"method\":\"app.share\",\"params\":{\"platformType\":\"facebook\",\"url\":\"u\"}}");
        assertEquals(-32001, share.getJSONObject("error").getInt("code"));

        // backToRootView hands the page's url on as the Flutter path.
        List<FlutterBoostRouteOptions> opened = new ArrayList<>();
        // The delegate records Flutter routes and ignores native ones.
        FlutterBoost.instance().setup(RuntimeEnvironment.getApplication(), new FlutterBoostDelegate() {
            @Override
            public void pushNativeRoute(FlutterBoostRouteOptions options) {
            }

            @Override
            public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                opened.add(options);
            }
        }, null);
        call("{\"id\":3,\"method\":\"app.backToRootView\",\"params\":{\"url\":\"/course\"}}");
        assertEquals("/course", opened.get(0).arguments().get("path"));
        // Only the first reply is checked, and it must carry no error.
        assertFalse(sent.get(0).has("error"));
    }
}
