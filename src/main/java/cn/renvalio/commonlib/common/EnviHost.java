/*
 * Base URLs of each backend for the qa, sim and online environments, kept as public static
 * non-final strings grouped by service. Because the fields are non-final, any later read sees a
 * replacement, but a URL already built from an old value keeps it. Only Api, Pkm1 and
 * FileLogUploadUrl have setters. The other groups change only by assigning a field directly.
 */
package cn.renvalio.commonlib.common;

/**
 * Hosts per environment, read by Envi's getters. The app's Config may replace some through the
 * setters, which take the qa, sim and online URLs in that order.
 */
public class EnviHost {

    public static class Api {
        public static String A_QA = "https://gateway-qa.example/api";
        public static String A_SIM = "https://gateway-sim.example/api";
        public static String A_ONLINE = "https://main-gateway.example/api";

        /**
         * Replaces all three together; changing a single environment means assigning its field
         * directly.
         */
        public static void setApi(String qa, String sim, String online) {
            A_QA = qa;
            A_SIM = sim;
            A_ONLINE = online;
        }
    }

    /**
     * Uses the same field names as CORE_API (C_QA, C_SIM, C_ONLINE), so each reference needs its
     * class qualifier to tell them apart.
     */
    public static class NativeApi {
        public static String C_QA = "https://native-api-qa.example";
        public static String C_SIM = "https://native-api-sim.example";
        public static String C_ONLINE = "https://native-api.example";
    }

    public static class StudentApi {
        public static String STU_QA = "https://student-api-qa.example";
        public static String STU_SIM = "https://student-api-sim.example";
        public static String STU_ONLINE = "https://student-api.example";
    }

    public static class Mobile {
        public static String M_QA = "https://m-qa.example";
        public static String M_SIM = "https://m-sim.example";
        public static String M_ONLINE = "https://m.example";
    }

    public static class MAI {
        public static String MAI_QA = "https://mai-qa.example";
        public static String MAI_SIM = "https://mai-sim.example";
        public static String MAI_ONLINE = "https://mai.example";
    }

    public static class GrayApi {
        public static String G_QA = "https://gray-qa.example";
        public static String G_SIM = "https://gray-sim.example";
        public static String G_ONLINE = "https://gray.example";
    }

    /**
     * Here the qa and sim values share one host and differ only in their last path segment, while
     * online uses a different host.
     */
    public static class Pkm1 {
        public static String P1_QA = "https://res-cdn.example/v1/qa";
        public static String P1_SIM = "https://res-cdn.example/v1/sim";
        public static String P1_ONLINE = "https://res-online.example/v1/online";

        public static void setPkm1(String qa, String sim, String online) {
            P1_QA = qa;
            P1_SIM = sim;
            P1_ONLINE = online;
        }
    }

    public static class Pkm2 {
        public static String P2_QA = "https://pkm2-qa.example/v2/qa";
        public static String P2_SIM = "https://pkm2-sim.example/v2/sim";
        public static String P2_ONLINE = "https://pkm2.example/v2/online";
    }

    public static class CORE_API {
        public static String C_QA = "https://core-api-qa.example";
        public static String C_SIM = "https://core-api-sim.example";
        public static String C_ONLINE = "https://core-api.example";
    }

    public static class PassportApi {
        public static String P_QA = "https://passport-qa.example";
        public static String P_SIM = "https://passport-sim.example";
        public static String P_ONLINE = "https://passport.example";
    }

    public static class HhWebHost {
        public static String QA = "https://web-qa.example";
        public static String SIM = "https://web-sim.example";
        public static String ONLINE = "https://web.example";
    }

    /** Log file uploads. */
    public static class FileLogUploadUrl {
        /**
         * Unlike the bases above, each value already ends in the /uploadFile path segment.
         */
        public static String FS_QA = "https://upload-qa.example/uploadFile";
        public static String FS_SIM = "https://upload-sim.example/uploadFile";
        public static String FS_ONLINE = "https://upload-prod.example/uploadFile";

        /**
         * Same qa, sim, online argument order as setApi and setPkm1.
         */
        public static void setFsUrl(String qa, String sim, String online) {
            FS_QA = qa;
            FS_SIM = sim;
            FS_ONLINE = online;
        }
    }

    /** Download host config; Envi appends "<envi>/renvalio.json", so it ends with "/". */
    public static class DownloadHostApi {
        /**
         * One value for every environment, with no qa, sim or online split and no setter.
         */
        public static String DOWNLOAD_HOST = "https://download-config.example/";
    }
}
