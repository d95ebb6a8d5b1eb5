/*
 * Holds string constants for logging: an offline-log event name, the field keys used in stat and
 * log records, and base URLs for two services. Each service has an online, a QA and a SIM
 * environment. Every class here has only a private constructor, so they serve purely as constant
 * holders and are never instantiated.
 */
package cn.renvalio.logs.common;

public class EventConstants {
    public static final String NATIVE_OFF_LINE_LOG = "native_offLine_log";


    private EventConstants() {
    }

    /**
     * Field names written into log and stat records; the `KEY_ITS_*` group uses snake_case, while
     * the others mostly use camelCase.
     */
    public static class Stat {
        public static final String KEY_PACKAGEID = "packageId";
        public static final String KEY_CHANNEL = "channel";
        public static final String KEY_FUN_CODE = "funCode";

        public static final String KEY_DISPLAY_NAME = "displaName  ";
        public static final String KEY_LOG_CHANNEL = "logChannel";
        public static final String KEY_EVENT_CATE = "event_cate";
        public static final String KEY_MOD_CODE = "modCode";
        public static final String KEY_PAGE_CODE = "pageCode";

        public static final String KEY_LEVEL = "level";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_CTIME = "ctime";

        public static final String KEY_ITS_META = "meta";
        public static final String KEY_ITS_UNIQ_MSG = "uniq_msg";
        public static final String KEY_ITS_MOD_CODE = "mod_code";
        public static final String KEY_ITS_FUNC_CODE = "func_code";
        public static final String KEY_ITS_EXT = "ext";
        public static final String KEY_URL="url";
        public static final String KEY_STATUS_CODE="status_code";
        public static final String KEY_DOWN_URL="down_url";
        public static final String PACKAGE_SIZE="package_size";

        private Stat() {
        }
    }

    /**
     * Base URL for the ITS service, with one entry per environment: online, QA and SIM.
     */
    public static class ItsApi {
        public static final String ONLINE = "https://its.example";
        public static final String QA = "https://its.qa.example";
        public static final String SIM = "https://its.sim.example";

        private ItsApi() {
        }
    }

    /**
     * Base URL for the TS service, with the same three environments as `ItsApi`.
     */
    public static class TsApi {
        public static final String ONLINE = "https://ts.example";
        public static final String QA = "https://ts.qa.example";
        public static final String SIM = "https://ts.sim.example";

        private TsApi() {
        }
    }


}
