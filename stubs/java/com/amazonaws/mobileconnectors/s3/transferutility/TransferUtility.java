// Stand-in for the AWS Android SDK's TransferUtility (aws-android-sdk-s3, not served). upload() PUTs the file on a
// worker thread to <endpoint>/<bucket>/<key> (the local replacement server, through the host setting); the listener
// hears the states and progress on the main thread, as with the SDK. cancel() stops the transfer: no COMPLETED follows.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cloudstub.ObjectPut;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Cancel flags and transfers live only in memory here, so nothing survives a restart, unlike
     * the SDK, which records transfers in a database.
     */
    private static final Map<Integer, AtomicBoolean> cancelled = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AmazonS3Client s3;
    private final String bucket;

    private TransferUtility(AmazonS3Client s3, AWSConfiguration configuration) {
        this.s3 = s3;
        this.bucket = configuration.optJsonObject("S3TransferUtility").optString("Bucket");
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String key, File file) {
        TransferObserver observer = new TransferObserver(ids.incrementAndGet());
        AtomicBoolean stop = new AtomicBoolean();
        cancelled.put(observer.getId(), stop);
        AWSCredentials c = s3.getCredentials();
        String token = c instanceof AWSSessionCredentials ? ((AWSSessionCredentials) c).getSessionToken() : null;
        String url = s3.getEndpoint() + "/" + bucket + "/" + key;
        executor.execute(() -> {
            post(observer, l -> l.onStateChanged(observer.getId(), TransferState.IN_PROGRESS));
            Exception error = null;
            try {
                int status = ObjectPut.put(url, file, c.getAWSAccessKeyId(), c.getAWSSecretKey(), token, stop,
                        (done, total) -> post(observer, l -> l.onProgressChanged(observer.getId(), done, total)));
                if (status / 100 != 2) error = new java.io.IOException("S3 refused the upload: HTTP " + status);
            } catch (Exception e) {
                error = e;
            }
            Exception failure = error;
            // The outcome is decided on the main thread, so a cancel made there before delivery wins.
            main.post(() -> {
                cancelled.remove(observer.getId());
                TransferListener l = observer.listener;
                if (l == null) return;
                if (stop.get()) {
                    l.onStateChanged(observer.getId(), TransferState.CANCELED);
                } else if (failure != null) {
                    l.onError(observer.getId(), failure);
                    l.onStateChanged(observer.getId(), TransferState.FAILED);
                } else {
                    l.onStateChanged(observer.getId(), TransferState.COMPLETED);
                }
            });
        });
        return observer;
    }

    private void post(TransferObserver observer, java.util.function.Consumer<TransferListener> event) {
        main.post(() -> {
            TransferListener l = observer.listener;
            if (l != null) event.accept(l);
        });
    }

    public boolean cancel(int id) {
        AtomicBoolean stop = cancelled.get(id);
        if (stop == null) return false;
        stop.set(true);
        return true;
    }

    public static class Builder {
        private AmazonS3Client s3;
        private AWSConfiguration configuration;

        /**
         * The context is ignored in this stub, unlike the SDK, whose builder keeps it and whose
         * build() rejects a missing context.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3, configuration);
        }
    }
}
