// Stand-in for Tencent COS Android's COSXMLUploadTask (not served). Once the result listener is set, a worker thread
// PUTs the file to <endpoint>/<bucket>/<key> (the local replacement server, through the host setting), signed with
// the provider's credentials; progress and result are reported on that thread. cancel() ends it with a client
// exception instead of a success.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import cloudstub.ObjectPut;

public class COSXMLUploadTask {
    /** The SDK's client error code of a task cancelled by the user. */
    public static final int USER_CANCELLED = 10004;
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final CosXmlService service;
    private final CosXmlRequest request;
    private final String srcPath;
    private final AtomicBoolean stop = new AtomicBoolean();
    private volatile CosXmlProgressListener progressListener;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        String url = service.getConfig().getEndpoint() + "/" + request.bucket + "/" + request.cosPath;
        executor.execute(() -> {
            try {
                QCloudLifecycleCredentials c = service.getCredentialProvider().getCredentials();
                String token = c instanceof SessionQCloudCredentials ? ((SessionQCloudCredentials) c).getToken() : null;
                int status = ObjectPut.put(url, new File(srcPath), c.getSecretId(), c.getSecretKey(), token, stop, (done, total) -> {
                    CosXmlProgressListener p = progressListener;
                    if (p != null) p.onProgress(done, total);
                });
                if (stop.get()) {
                    listener.onFail(request, new CosXmlClientException(USER_CANCELLED, "canceled by user", null), null);
                } else if (status / 100 == 2) {
                    listener.onSuccess(request, new CosXmlResult(status, url));
                } else {
                    listener.onFail(request, null, new CosXmlServiceException(status, "upload refused: HTTP " + status));
                }
            } catch (Exception e) {
                int code = stop.get() ? USER_CANCELLED : -1;
                listener.onFail(request, new CosXmlClientException(code, e.getMessage(), e), null);
            }
        });
    }

    public void cancel() {
        stop.set(true);
    }
}
