// Stand-in for the AWS Android SDK's TransferState (aws-android-sdk-s3, not served).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, CANCELED, FAILED
}
