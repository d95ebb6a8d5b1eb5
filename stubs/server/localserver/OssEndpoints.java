// Local replacement of the cloud storage servers (issue 10), from data/oss.json: the upload token servers
// (/resource/security/sign, /resource/security/token, /resource/token: the app's bucket and a temporary key), the AKSK
// endpoints of the AWS and QCloud configs (/resource/aksk/aws, /resource/aksk/qcloud) and the object store behind the
// S3/COS stand-ins and the CDN (buckets are named oss-*): PUT /<bucket>/<key> keeps the bytes when signed with a
// temporary key issued here, GET /<bucket>/<key> serves them back.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

public class OssEndpoints implements LocalServer.Endpoints {
    /** The public key the app signs its token requests with: a sign is checked by encrypting the same text again. */
    static final String SIGN_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqqLPnV/w+1EtX5W7PC05aoIST90gkh5pJQHjWEmS4inW1esP/GIEozl1jQaj5bLx+MJhAByrVoLoFiZSxXD/jTe3oGyDPIa4+J2Crdv5qSLPAHNCXGKH7xYB5woCsizKGYzR/doFbIT4npe9efxzKWRwhG1XewwG6nX3tyWngFZyC9BWR+XZLKlXIry8NsN2WfUIu6hB1/v0vdq+H667VH82wFuSNP8+aso9Ava/gFZ0Eu5VtPpxbKZ0/qXBku6ksx8ytXBmmcXY04Sx+wd9GbW+qjqu6iQxfvnJty5N0nyx3pNdzw7Fulv9VsF+645lHGMTzGhoy5gW6SdEexjp8QIDAQAB";
    private static final Gson GSON = new Gson();
    private LocalServer server;
    /** Issued temporary keys by id: {secret, session token, expiry ms}. */
    private final Map<String, String[]> keys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer s) {
        server = s;
        s.handle("/resource/security/sign", r -> {
            String text = "appName=" + r.param("appName") + "&timestamp=" + r.param("timestamp");
            return token(signOf(text).equals(r.param("sign")) ? null : "sign error", r.param("appName"));
        });
        s.handle("/resource/security/token", r -> token(isEmpty(r.param("userToken")) ? "no user token" : null, r.param("appName")));
        s.handle("/resource/token", r -> token(null, r.param("appName")));
        s.handle("/resource/aksk/aws", r -> aksk("aws"));
        s.handle("/resource/aksk/qcloud", r -> aksk("qcloud"));
        s.handle("/oss-*", this::object);
    }

    private JsonObject data() {
        return GSON.fromJson(server.data("oss.json"), JsonObject.class);
    }

    private Reply token(String refused, String appName) {
        JsonObject bucket = appName == null ? null : data().getAsJsonObject("apps").getAsJsonObject(appName);
        JsonObject reply = new JsonObject();
        if (refused != null || bucket == null) {
            reply.addProperty("code", refused != null ? 401 : 404);
            reply.addProperty("msg", refused != null ? refused : "unknown app " + appName);
        } else {
            String[] k = issue(bucket.get("durationSeconds").getAsInt());
            JsonObject c = new JsonObject();
            c.addProperty("tmpSecretId", k[0]);
            c.addProperty("tmpSecretKey", k[1]);
            c.addProperty("sessionToken", k[2]);
            reply.addProperty("code", 0);
            reply.add("bucketInfo", bucket);
            reply.add("credentials", c);
        }
        return Reply.json(reply.toString());
    }

    private Reply aksk(String cloud) {
        JsonObject data = data().getAsJsonObject("aksk").getAsJsonObject(cloud).deepCopy();
        int duration = data.get("durationSeconds").getAsInt();
        String[] k = issue(duration);
        boolean aws = cloud.equals("aws");
        data.addProperty(aws ? "accessKeyId" : "tmpSecretId", k[0]);
        data.addProperty(aws ? "secretAccessKey" : "tmpSecretKey", k[1]);
        data.addProperty("sessionToken", k[2]);
        if (!aws) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.addProperty("expiration", utc.format(new Date(System.currentTimeMillis() + duration * 1000L)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", data);
        return Reply.json(reply.toString());
    }

    /** A new temporary key: id, secret, session token. */
    private String[] issue(int durationSeconds) {
        String[] k = {"AK" + UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        keys.put(k[0], new String[]{k[1], k[2], String.valueOf(System.currentTimeMillis() + durationSeconds * 1000L)});
        return k;
    }

    private Reply object(Req r) {
        if (r.method.equals("PUT")) {
            String auth = String.valueOf(r.header("Authorization"));
            int colon = auth.indexOf(':');
            String[] k = auth.startsWith("STUB ") && colon > 0 ? keys.get(auth.substring(5, colon)) : null;
            if (k == null || Long.parseLong(k[2]) < System.currentTimeMillis() || !k[1].equals(r.header("x-security-token"))
                    || !auth.substring(colon + 1).equals(hmac(k[0], "PUT\n" + r.path))) {
                return Reply.json(403, "{\"success\":false,\"msg\":\"signature does not match\"}");
            }
            objects.put(r.path, r.body);
            return new Reply(200, "application/octet-stream", new byte[0]);
        }
        byte[] data = objects.get(r.path);
        return data == null ? Reply.json(404, "{\"success\":false,\"msg\":\"no object " + r.path + "\"}")
                : new Reply(200, "application/octet-stream", data);
    }

    static String signOf(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(SIGN_PUBLIC_KEY))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
