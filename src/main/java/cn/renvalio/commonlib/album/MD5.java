package cn.renvalio.commonlib.album;

/**
 * MD5 as lower-case hex.
 */
public class MD5 {

    /** MD5 of data followed by salt (none when salt is null). */
    public static String encrypt(String data, String salt) {
        return cn.renvalio.downloader.utils.MD5.md5(salt == null ? data : data + salt);
    }
}
