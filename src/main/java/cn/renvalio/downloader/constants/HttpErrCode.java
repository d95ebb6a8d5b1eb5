/*
 * HTTP download error codes, one per failure category, numbered consecutively from 11111 to 11115.
 */
package cn.renvalio.downloader.constants;

public class HttpErrCode {

    public static final int HTTP_FILE_NOT_FOUND_ERR = 11111;
    public static final int HTTP_PROTOCOL_ERR = 11112;
    public static final int HTTP_MALFORMED_URL_ERR = 11113;
    public static final int HTTP_IO_ERR = 11114;
    public static final int HTTP_DEFAULT_ERR = 11115;

    /**
     * Private constructor blocks instantiation, since the class only holds constants.
     */
    private HttpErrCode() {

    }
}
