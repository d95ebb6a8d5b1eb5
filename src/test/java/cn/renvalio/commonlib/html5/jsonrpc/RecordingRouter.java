package cn.renvalio.commonlib.html5.jsonrpc;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A router whose page is the test: it keeps, as JSON, what the native side sends to the page. */
public class RecordingRouter extends BaseJsonRpcRouter {
    public final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    /** Joins server and a new client to this router both ways, as a page's wrapper does, the server on activity. */
    public void join(BaseJsonRpcServer server, FragmentActivity activity) {
        DefaultJsonRpcClient client = new DefaultJsonRpcClient();
        server.setJsonRpcRouter(this);
        client.setJsonRpcRouter(this);
        setJsonRpcServer(server);
        setJsonRpcClient(client);
        server.setActivity(activity);
    }

    @Override
    public void sendRpcStringToHtml5(String rpcStr) {
        try {
            sent.add(new JSONObject(rpcStr));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
