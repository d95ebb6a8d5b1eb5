/*
 * Integer codes classifying what a download holds: package, platform assets or delta resources,
 * numbered 1 to 3.
 */
package cn.renvalio.downloader.constants;

public class DownloadType {

    public static final int TYPE_PACKAGE_SOURCE = 1; //课件包资源
    public static final int TYPE_ASSETS_SOURCE = 2;  //二期平台资源
    public static final int TYPE_DELTA_SOURCE = 3; //差分资源
}
