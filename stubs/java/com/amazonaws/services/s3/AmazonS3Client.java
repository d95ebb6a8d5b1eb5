// Stand-in for the AWS Android SDK's AmazonS3Client (aws-android-sdk-s3, not served): credentials and region;
// its endpoint is S3's path-style https://s3.<region>.amazonaws.example (S3 itself cannot be reached here), which the
// host setting maps to the local replacement server.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final AWSCredentials credentials;
    private final Region region;

    public AmazonS3Client(AWSCredentials credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }

    public AWSCredentials getCredentials() {
        return credentials;
    }

    public String getEndpoint() {
        return "https://s3." + region.getName() + ".amazonaws.example";
    }
}
