// Local replacement of the passport and the core/gateway sign-in endpoints (issue 9), a sign-in service: the country
// list of the code picker comes from data/countries.json; auth code requests are answered (no SMS goes out), captchas
// are issued (the image is the answer as text) and checked once, sign-ins and registrations give a session token that
// DELETE /login (or /token) with user-token ends. A request without the phone, or without the code or password it
// needs, is refused with success false.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

public class PassportEndpoints implements LocalServer.Endpoints {
    private static final Gson GSON = new Gson();
    /** Captcha answers by captcha id, accounts by session token. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>(), sessions = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer s) {
        s.handle("/login/c_code", r -> {
            String list = s.data("countries.json");
            return list == null ? Reply.json(404, "{\"success\":false,\"msg\":\"no country list\"}")
                    : Reply.json("{\"success\":true,\"data\":" + list + "}");
        });
        for (String p : new String[]{"/auth_code/send", "/auth_code", "/auth_code/voice"}) s.handle(p, r -> authCode(body(r), false));
        s.handle("/api/api/auth_code", r -> authCode(query(r), true));
        for (String p : new String[]{"/captcha", "/api/api/captcha"}) s.handle(p, this::captcha);
        for (String p : new String[]{"/captcha/check", "/captcha/token", "/api/api/captcha/check"}) s.handle(p, this::captchaCheck);
        for (String p : new String[]{"/login", "/token"}) s.handle(p, r -> r.method.equals("DELETE") ? logout(r) : login(body(r), true));
        s.handle("/login/register", r -> login(body(r), true));
        s.handle("/login/quick", r -> session(str(body(r), "accessToken")));
        s.handle("/login/app_wechat", r -> session(str(body(r), "unionId")));
        s.handle("/wechat/bindApp/DEFAULT", r -> {
            String account = sessions.get(String.valueOf(r.header("user-token")));
            JsonObject b = body(r);
            if (account == null || str(b, "openId") == null || str(b, "unionId") == null) return fail("not signed in or no WeChat ids");
            return ok("{\"account\":" + GSON.toJson(account) + ",\"phone\":" + GSON.toJson(account) + "}");
        });
        for (String p : new String[]{"/api/user/password", "/api/api/user/password", "/api/api/user/changePassword"}) {
            s.handle(p, r -> login(body(r), false));
        }
    }

    private Reply authCode(JsonObject p, boolean plain) {
        String phone = str(p, "phone");
        if (phone == null) return fail("phone required");
        return ok(plain ? "300" : "{\"phone\":" + GSON.toJson(phone) + ",\"expire\":300}");
    }

    private Reply captcha(Req r) {
        String id = UUID.randomUUID().toString();
        String answer = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000));
        captchas.put(id, answer);
        String image = "data:text/plain;base64," + java.util.Base64.getEncoder().encodeToString(answer.getBytes());
        return ok("{\"captchaId\":\"" + id + "\",\"image\":\"" + image + "\"}");
    }

    private Reply captchaCheck(Req r) {
        JsonObject p = r.query != null ? query(r) : body(r);
        String id = str(p, "captchaId") != null ? str(p, "captchaId") : str(p, "sessionId");
        String answer = id == null ? null : captchas.remove(id);
        if (answer == null || !answer.equals(str(p, "captcha"))) return fail("wrong captcha");
        return ok("{\"token\":\"" + UUID.randomUUID() + "\"}");
    }

    /** Sign-in, registration (newSession) or password reset: a phone and an auth code or password are needed. */
    private Reply login(JsonObject p, boolean newSession) {
        String phone = str(p, "phone");
        if (phone == null) return fail("phone required");
        if (str(p, "authCode") == null && str(p, "password") == null) return fail("auth code or password required");
        return newSession ? session(phone) : ok("null");
    }

    private Reply session(String account) {
        if (account == null) return fail("no account");
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return ok("{\"account\":" + GSON.toJson(account) + ",\"sessionId\":\"" + token + "\"}");
    }

    private Reply logout(Req r) {
        return sessions.remove(String.valueOf(r.header("user-token"))) != null ? ok("null") : fail("not signed in");
    }

    private static Reply ok(String data) {
        return Reply.json("{\"success\":true,\"data\":" + data + "}");
    }

    private static Reply fail(String msg) {
        return Reply.json("{\"success\":false,\"msg\":" + GSON.toJson(msg) + "}");
    }

    private static JsonObject body(Req r) {
        String text = r.text().trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    private static JsonObject query(Req r) {
        JsonObject o = new JsonObject();
        for (String pair : r.query == null ? new String[0] : r.query.split("&")) {
            String k = pair.split("=", 2)[0];
            o.addProperty(k, r.param(k));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsString() : null;
    }
}
