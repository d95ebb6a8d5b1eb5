/*
 * Reports how one upload ended: an error code, or the hosted URL, each with the local file's path.
 */
package cn.renvalio.router.services;

public interface MediaUpLoadListener {
    void upLoadError(int code, String localPath);

    void upLoadComplete(String hostUrl, String localPath);
}
