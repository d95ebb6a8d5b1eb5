package cn.renvalio.commonlib.utils;

import okhttp3.ConnectionSpec;
import okhttp3.TlsVersion;

/** OkHttp settings for old devices. */
public class OKUtil {
    private OKUtil() {
    }

    /** TLS 1.0 to 1.2 with the compatible cipher suites, for devices whose TLS stack is old. */
    public static ConnectionSpec getConnectionSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .build();
    }
}
