/*
 * Checks the JSON-RPC mock store. A mock for one method is inserted, and MockUtil.answer is asked
 * to reply to requests for it through an empty BaseJsonRpcServer whose router records every reply
 * it sends. The test takes that mock through disabled, enabled, a changed reply and deletion.
 * After each step it checks whether the call was answered and what was sent.
 */
package cn.renvalio.commonlib.utils.nativeapimock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.renvalio.commonlib.html5.jsonrpc.RecordingRouter;
import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest;

/** J20: a mock kept by MockDataBaseManager answers its method once enabled, with its current reply, until deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MockDataBaseManagerTest {
    /**
     * Replaced in the test by the router's list, so its size counts the replies sent so far.
     */
    private List<JSONObject> sent = new ArrayList<>();
    private final BaseJsonRpcServer server = new BaseJsonRpcServer() {
    };

    private boolean call(String method) {
        JsonRpcRequest req = new JsonRpcRequest();
        // The id is one more than the replies so far, so the first answered call must be replied
        // to with id 1.
        req.id = sent.size() + 1;
        req.method = method;
        return MockUtil.answer(server, req);
    }

    @Test
    public void enabledMockAnswersWithItsStoredReply() throws Exception {
        RecordingRouter router = new RecordingRouter();
        server.setJsonRpcRouter(router);
        sent = router.sent;
        MockDataBaseManager db = MockDataBaseManager.getInstance();
        MockDataBase.MockModel model = new MockDataBase.MockModel();
        model.setMethod("app.getVersion");
        model.setRpc("{\"jsonrpc\":\"2.0\",\"result\":{\"version\":\"9.9.9\"}}");
        db.insertIntoDataBase(model);
        assertFalse("a new mock starts disabled", call("app.getVersion"));

        model.setState(true);
        // Enabling goes through updateMockByMethod; the rpc text set before insertion is what gets
        // sent.
        db.updateMockByMethod(model);
        assertTrue(call("app.getVersion"));
        assertEquals("9.9.9", sent.get(0).getJSONObject("result").getString("version"));
        // The stored reply has no id, yet the sent one carries 1, taken from the request.
        assertEquals(1, sent.get(0).getInt("id"));

        model.setRpc("{\"error\":{\"code\":-32000,\"message\":\"mocked\"}}");
        // Only the reply text changes: the mock stays enabled and now answers with an error
        // object.
        db.updateMockRpcByMethod(model);
        assertTrue(call("app.getVersion"));
        assertEquals(-32000, sent.get(1).getJSONObject("error").getInt("code"));
        // A method without a mock is not answered: answer returns false and nothing is sent.
        assertFalse(call("app.other"));

        db.deleteMock(List.of("app.getVersion"));
        assertTrue(db.getAllMockList().isEmpty());
        // After deletion the stored list is empty and the method gets no answer.
        assertFalse(call("app.getVersion"));
    }
}
