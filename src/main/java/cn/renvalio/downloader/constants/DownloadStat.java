/*
 * String keys for the fields of download statistics reports. They cover the URL and file, sizes
 * and speed, network timing phases, HTTP and internal status, background and storage state, source
 * and package details, and the task id.
 */
package cn.renvalio.downloader.constants;

public class DownloadStat {

    public static final String KEY_DOWN_URL = "down_url";
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_FILE_TYPE = "file_type";
    public static final String KEY_BODY_SIZE = "body_size";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_ORIGIN_URL = "origin_url";
    public static final String KEY_REQUEST_URL = "request_url";
    public static final String KEY_PROTOCOL = "protocol";
    public static final String KEY_REQ_SIZE = "req_size";
    public static final String KEY_RES_SIZE = "res_size";
    /**
     * Four network phase keys, one each for the whole call, SSL, connect and DNS.
     */
    public static final String KEY_NETWORK_CALL_DT = "call_dt";
    public static final String KEY_NETWORK_SSL_DT = "ssl_dt";
    public static final String KEY_NETWORK_CONNECT_DT = "connect_dt";
    public static final String KEY_NETWORK_DNS_DT = "dns_dt";
    public static final String KEY_NETWORK_STATUS = "network_status";
    public static final String KEY_HTTP_STATUS_CODE = "http_status_code";
    public static final String KEY_STATUS_CODE = "status_code";
    public static final String KEY_DESC = "desc";
    public static final String KEY_URL = "url";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_BACKGROUND = "background_status";
    /**
     * These lack the KEY_ prefix yet sit among the report keys, and their values follow the same
     * lower snake_case form.
     */
    public static final String DELTA_TIME = "delta_time";
    public static final String EXTERNAL_STORAGE_STATE = "external_storage_state";
    public static final String DELTA_TIME_NETWORK = "delta_time_network";
    public static final String KEY_SOURCE_TYPE = "source_type";
    public static final String KEY_FUN_FROM = "fun_from";
    public static final String PACKAGE_ID = "package_id";
    public static final String PACKAGE_TYPE = "package_type";
    public static final String PACKAGE_VERSION = "package_version";
    public static final String PACKAGE_SIZE = "package_size";
    public static final String TASK_ID = "task_id";

    /**
     * Unlike the keys above, its value is a single word rather than a field name.
     */
    public static final String KEY_TYPE_DOWNLOAD = "download";
}
