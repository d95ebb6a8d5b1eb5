package cn.renvalio.commonlib.html5.jsonrpc;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A router whose page is the test: it keeps, as JSON, what the native side sends to the page. */
public class RecordingRouter extends BaseJsonRpcRouter {
    public final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    @Override
    public void sendRpcStringToHtml5(String rpcStr) {
        try {
            sent.add(new JSONObject(rpcStr));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
