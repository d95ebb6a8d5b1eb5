/*
 * Exercises the evaluationAudio methods through a DefaultJsonRpcServer that is wired to a
 * RecordingRouter and a host activity, after ARouter is initialised and the routes are registered.
 * Requests go in as JSON-RPC 2.0 strings, the main looper is idled so posted work runs, and the
 * last sent message is taken as the reply. The test also subscribes to the default EventBus and
 * records each RpcMsgParamsEvent payload, which is how results pushed to the page are checked.
 */
package cn.renvalio.lib.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.renvalio.commonlib.arouter.Routes;
import cn.renvalio.commonlib.html5.jsonrpc.RecordingRouter;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;

/** J23: evaluationAudio.* over the JSON-RPC bridge, with the speech engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvaluationRpcServerTest {
    private final RecordingRouter router = new RecordingRouter();
    private final List<JSONObject> sent = router.sent;
    /**
     * Payloads of RpcMsgParamsEvent posted on the default EventBus while this instance is
     * registered.
     */
    private final List<JSONObject> events = new ArrayList<>();

    @Subscribe
    public void onEvent(RpcMsgParamsEvent event) {
        events.add(event.getJsonObject());
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.init(app);
        Routes.register();
        // The page's main server finds the evaluation server through lib.evaluation.InitSdk.
        DefaultJsonRpcServer server = new DefaultJsonRpcServer();
        server.setJsonRpcRouter(router);
        server.setActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // The server and router are linked both ways: the server sends replies through the router,
        // and strings the router receives reach the server.
        router.setJsonRpcServer(server);
        // Registering here and unregistering in tearDown keeps earlier test instances on the
        // shared default bus from collecting later events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private JSONObject call(int id, String method, String params) throws Exception {
        router.receiveRpcString("{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params + "}");
        // Runs everything the call posted to the main looper before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the call sent nothing, this either throws on an empty list or picks up an older reply
        // whose id then fails the check.
        JSONObject reply = sent.get(sent.size() - 1);
        assertEquals(id, reply.getInt("id"));
        return reply;
    }

    @Test
    public void startStopReportsTheResultAndKeepsTheRecording() throws Exception {
        String taskId = call(1, "evaluationAudio.start", "{\"refText\":\"ni hao\"}").getJSONObject("result").getString("taskId");
        assertEquals(taskId, call(2, "evaluationAudio.stop", "{}").getJSONObject("result").getString("taskId"));

        // stop posts exactly one result event; it carries the same taskId and echoes refText back.
        assertEquals(1, events.size());
        assertEquals(EvaluationManager.ENDPOINT_RESULT, events.get(0).getString("endpoint"));
        JSONObject message = events.get(0).getJSONObject("message");
        assertEquals(taskId, message.getString("taskId"));
        assertEquals("ni hao", message.getJSONObject("result").getString("refText"));
        String audio = message.getJSONObject("result").getString("audioPath");

        assertTrue(call(3, "evaluationAudio.isAudioExist", "{\"url\":\"https://cdn.example/" + taskId + ".wav\"}")
                .getJSONObject("result").getBoolean("isExist"));
        assertTrue(call(4, "evaluationAudio.isAudioExist", "{\"url\":\"file://" + audio + "\"}")
                .getJSONObject("result").getBoolean("isExist"));
        assertFalse(call(5, "evaluationAudio.isAudioExist", "{\"url\":\"https://cdn.example/none.wav\"}")
                .getJSONObject("result").getBoolean("isExist"));
        // The log contains a "result task <id>" entry for the finished task.
        assertTrue(call(6, "evaluationAudio.getLog", "{}").getJSONObject("result").getString("log").contains("result task " + taskId));
    }

    @Test
    public void cancelDropsTheResultAndStartsCountUp() throws Exception {
        long first = Long.parseLong(call(1, "evaluationAudio.start", "{}").getJSONObject("result").getString("taskId"));
        // cancel replies with a null result; the stop that follows has no task to finish, so no
        // event is posted.
        assertTrue(call(2, "evaluationAudio.cancel", "{}").isNull("result"));
        call(3, "evaluationAudio.stop", "{}");
        assertTrue(events.isEmpty());
        long second = Long.parseLong(call(4, "evaluationAudio.start", "{\"evaluationType\":0}").getJSONObject("result").getString("taskId"));
        // Task ids count up across starts even when the earlier task was cancelled, so a first id
        // n gives n + 1 next.
        assertEquals(first + 1, second);
    }
}
