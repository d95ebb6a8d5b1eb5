// Stand-in for Tencent COS Android's CosXmlProgressListener (not served).
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
