// Stand-in for the AWS Android SDK's AWSCredentials (aws-android-sdk-core, not served).
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
