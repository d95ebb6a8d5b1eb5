// Local replacement of the gateway's push registration (issue 7): POST */account_center/push/reportPushInfo keeps
// the JSON it is sent, by deviceId, as the server's data "push/<deviceId>.json" (read it with server.data(name)).
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import localserver.LocalServer.Reply;

public class PushEndpoints implements LocalServer.Endpoints {
    private static final Gson GSON = new Gson();

    @Override
    public void register(LocalServer s) {
        s.handle("*/account_center/push/reportPushInfo", r -> {
            JsonObject info;
            try {
                info = GSON.fromJson(r.text(), JsonObject.class);
            } catch (RuntimeException e) {
                info = null;
            }
            if (info == null || !info.has("deviceId") || !info.has("pushToken")) {
                return Reply.json(400, "{\"code\":400,\"success\":false,\"msg\":\"deviceId and pushToken are needed\"}");
            }
            s.data("push/" + info.get("deviceId").getAsString() + ".json", info.toString());
            return Reply.json("{\"code\":0,\"success\":true,\"data\":null}");
        });
    }
}
