/*
 * Builds one AlbumRpcServer attached to a Robolectric FragmentActivity through a RecordingRouter,
 * so a test can push JSON-RPC request strings in with call and read the page-bound messages from
 * sent. The constructor sets the app context, the storage module's app and Envi.sProcessGuarder
 * before it builds the host and joins the server to it. reply polls sent through
 * MediaFixtures.await until a message with the wanted id shows up, then returns that message.
 */
package cn.renvalio.lib.album;

import static cn.renvalio.lib.album.MediaFixtures.await;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.html5.jsonrpc.RecordingRouter;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.storage.StorageModule;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An AlbumRpcServer on a host activity behind a router that keeps what it sends to the page. */
final class RpcHarness {
    final Application app = RuntimeEnvironment.getApplication();
    private final RecordingRouter router = new RecordingRouter();
    final List<JSONObject> sent = router.sent;
    final AlbumRpcServer rpc = new AlbumRpcServer();
    final FragmentActivity host;

    RpcHarness() {
        App.setAppContext(app);
        StorageModule.setApp(app);
        Envi.sProcessGuarder = new Object();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        router.join(rpc, host);
    }

    void call(int id, String method, String params) {
        // params is spliced in raw, so it must already be JSON text such as "{}"; method goes
        // between quotes without escaping.
        router.receiveRpcString("{\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params + "}");
    }

    JSONObject find(int id) {
        for (JSONObject o : sent) {
            // A message with no id reads as -1, so tests should use non-negative ids to keep such
            // messages from matching.
            if (o.optInt("id", -1) == id) return o;
        }
        return null;
    }

    JSONObject reply(int id, long timeoutMs) throws Exception {
        await(() -> find(id) != null, timeoutMs);
        return find(id);
    }
}
