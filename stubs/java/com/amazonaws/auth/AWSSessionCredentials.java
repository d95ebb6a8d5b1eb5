// Stand-in for the AWS Android SDK's AWSSessionCredentials (aws-android-sdk-core, not served).
package com.amazonaws.auth;

public interface AWSSessionCredentials extends AWSCredentials {
    String getSessionToken();
}
