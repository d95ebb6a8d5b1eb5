package cn.renvalio.router.services;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.ArrayList;

/**
 * Upload provider: files go to the cloud storage and the listener hears the full URL.
 */
public interface UploadService extends IProvider {
    void upload(String channel, String switchChannel, String key, String filePath, MediaUpLoadListener listener);

    void upload(String filePath, String bucket, String keyInfix, String channel, String switchKey, MediaUpLoadListener listener);

    void uploadFiles(ArrayList<String> filePaths, String channel, String switchChannel, MediaUpLoadListener listener);

    void uploadFilesByZip(String sourceFilePath, String currentDirZipName, String key);
}
