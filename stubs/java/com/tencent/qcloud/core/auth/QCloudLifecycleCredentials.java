// Stand-in for Tencent COS Android's QCloudLifecycleCredentials (qcloud-foundation, not served).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();

    String getSecretKey();

    /** Whether now (seconds) lies in the key's validity window. */
    boolean isValid();
}
