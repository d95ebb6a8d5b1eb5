// Shared by the stand-ins of the AWS S3 and Tencent COS SDKs (not served): PUTs a file to an object URL, signed
// with the temporary key (header "Authorization: STUB <keyId>:<base64 HMAC-SHA256(secret, "PUT\n" + path)>" and the
// session token in "x-security-token"), reporting progress and stopping when told to. The machine's host setting
// (SwitchHostLocalInterceptor) sends the cloud's host to the local replacement server.
package cloudstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class ObjectPut {
    public interface Progress {
        void onProgress(long done, long total);
    }

    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor()).build();

    private ObjectPut() {
    }

    /** Returns the HTTP status; throws when the file can't be read, the connection fails or stop is set. */
    public static int put(String url, File file, String keyId, String secret, String token, AtomicBoolean stop,
                          Progress progress) throws IOException {
        HttpUrl httpUrl = HttpUrl.get(url);
        long total = file.length();
        RequestBody body = new RequestBody() {
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            public long contentLength() {
                return total;
            }

            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (stop.get()) throw new IOException("canceled");
                        sink.write(buf, 0, n);
                        done += n;
                        progress.onProgress(done, total);
                    }
                }
            }
        };
        Request request = new Request.Builder().url(httpUrl).put(body)
                .header("Authorization", "STUB " + keyId + ":" + sign(secret, "PUT\n" + httpUrl.encodedPath()))
                .header("x-security-token", token == null ? "" : token)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.code();
        }
    }

    public static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
