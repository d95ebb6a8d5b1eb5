// Stand-in for Tencent COS Android's QCloudCredentialProvider (qcloud-foundation, not served).
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudLifecycleCredentials getCredentials();
}
