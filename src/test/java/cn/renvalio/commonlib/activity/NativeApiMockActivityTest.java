/*
 * Robolectric test that drives the native API mock screens end to end and checks each change
 * against a JSON-RPC call. A RecordingRouter and a DefaultJsonRpcServer are wired to each other;
 * the router takes request strings and keeps every answer in its sent list. Mocks are stored
 * through MockDataBaseManager's singleton, and App.mockNativeApiState follows the screen's master
 * switch. A stored mock therefore answers only when its row is ticked and the switch is on;
 * otherwise the call gets method-not-found.
 */
package cn.renvalio.commonlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.html5.jsonrpc.RecordingRouter;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.utils.nativeapimock.MockDataBaseManager;
import cn.renvalio.commonlib.utils.nativeapimock.MockDataBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J20: the mock screens add, enable, edit and delete a mock, and the RPC answer follows them. */
@RunWith(RobolectricTestRunner.class)
public class NativeApiMockActivityTest {
    private final RecordingRouter router = new RecordingRouter();
    /**
     * sent is the router's own list, so answers show up here as the server replies.
     */
    private final List<JSONObject> sent = router.sent;

    /**
     * Each request id is one more than the answers so far, which keeps ids distinct. After idling,
     * the newest answer is taken as the reply to this call.
     */
    private JSONObject call(String method) {
        router.receiveRpcString("{\"jsonrpc\":\"2.0\",\"id\":" + (sent.size() + 1) + ",\"method\":\"" + method + "\",\"params\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        return sent.get(sent.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the positive button of the latest AlertDialog, then runs whatever that click posts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void mockScreensDriveTheRpcAnswer() throws Exception {
        // The server and router must point at each other before any call, so requests reach the
        // server and answers come back.
        DefaultJsonRpcServer server = new DefaultJsonRpcServer();
        server.setJsonRpcRouter(router);
        router.setJsonRpcServer(server);
        NativeApiMockActivity mock = Robolectric.buildActivity(NativeApiMockActivity.class).setup().get();

        // Add: the edit screen stores {method, rpc} disabled and hands RESULT_OK back to request 9999.
        mock.findViewById(R.id.add).performClick();
        // The add button starts the edit screen for a result, with request code 9999.
        ShadowActivity.IntentForResult request = shadowOf(mock).getNextStartedActivityForResult();
        assertEquals(9999, request.requestCode);
        NativeApiEditActivity edit = Robolectric.buildActivity(NativeApiEditActivity.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.rpc_method)).setText("app.mocked");
        ((EditText) edit.findViewById(R.id.rpc_message)).setText("{\"jsonrpc\":\"2.0\",\"result\":{\"v\":1}}");
        edit.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is passed back by hand from one built activity to the other. The mock screen
        // then reloads its list.
        shadowOf(mock).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();

        ListView list = mock.findViewById(R.id.method_lv);
        // populateItems lays out the adapter's rows so that the ListView has children to inspect.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("app.mocked", ((TextView) list.getChildAt(0).findViewById(R.id.method_tv)).getText().toString());
        // A stored mock that is still disabled does not answer. The call gets -32601, the JSON-RPC
        // method-not-found code.
        assertEquals(-32601, call("app.mocked").getJSONObject("error").getInt("code"));

        // Enable: the row's box enables the mock, the switch turns mocking on.
        ((CheckBox) list.getChildAt(0).findViewById(R.id.state_box)).setChecked(true);
        ((CheckBox) mock.findViewById(R.id.api_state)).setChecked(true);
        assertTrue(App.mockNativeApiState);
        // With the row ticked and the switch on, the call returns the mock's result.
        assertEquals(1, call("app.mocked").getJSONObject("result").getInt("v"));

        // Edit: the row's method shows its reply; a changed reply is saved in place.
        list.getChildAt(0).findViewById(R.id.method_tv).performClick();
        EditText rpc = mock.findViewById(R.id.rpc_text);
        // The reply is shown pretty-printed, which is why there is a space after the colon.
        assertTrue(rpc.getText().toString().contains("\"v\": 1"));
        // Replacing every 1 with 2 changes only v, because "2.0" in the jsonrpc field contains no
        // 1.
        rpc.setText(rpc.getText().toString().replace("1", "2"));
        mock.findViewById(R.id.modify).performClick();
        // Modify updates the existing row instead of adding one, so the count stays at 1.
        assertEquals(1, MockDataBaseManager.getInstance().getAllMockList().size());
        assertEquals(2, call("app.mocked").getJSONObject("result").getInt("v"));

        // Delete the ticked mock after confirming.
        mock.findViewById(R.id.remove).performClick();
        confirm();
        assertTrue(MockDataBaseManager.getInstance().getAllMockList().isEmpty());
        shadowOf(list).populateItems();
        assertEquals(0, list.getChildCount());
        assertEquals(-32601, call("app.mocked").getJSONObject("error").getInt("code"));

        ((CheckBox) mock.findViewById(R.id.api_state)).setChecked(false);
        assertFalse(App.mockNativeApiState);

        // A row recycled for another mock leaves the state of the mock it showed before.
        for (String method : new String[]{"app.on", "app.off"}) {
            // Two rows are inserted directly: app.on enabled and app.off disabled.
            MockDataBase.MockModel model = new MockDataBase.MockModel();
            model.setMethod(method);
            model.setRpc("{}");
            model.setState(method.equals("app.on"));
            MockDataBaseManager.getInstance().insertIntoDataBase(model);
        }
        // Feeding the result back again reloads the list from the database.
        shadowOf(mock).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Row 0's view is passed back as the convertView for row 1, as a ListView does when it
        // recycles rows. Binding the other mock into that view must leave app.on enabled.
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertNotNull(MockDataBaseManager.getInstance().getEnabledMock("app.on"));
        // Deletes both rows, so the database is left empty as the earlier checks found it.
        MockDataBaseManager.getInstance().deleteMock(List.of("app.on", "app.off"));
    }
}
