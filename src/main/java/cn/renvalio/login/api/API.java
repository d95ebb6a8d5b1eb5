/*
 * Holds the endpoint strings for captcha, verification code, login, registration, binding and
 * password reset requests. They are grouped into nested holder classes with private constructors.
 * Some constants are full URLs built from Envi hosts when the class loads; the others are paths
 * that callers prefix with a host.
 */
package cn.renvalio.login.api;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.utils.Envi;

public class API {

    private API() {
    }

    public static void serverTime() {

    }

    /**
     * Built once during class initialization, so the host Envi returns at that moment stays fixed
     * for the rest of the process.
     */
    public static final String CONENTERY = Envi.getPassportApi()+"/login/c_code";

    public static class AUTH {
        private AUTH() {
        }

        public static final String AUTH_CODE_API = "/api/auth_code";
        public static final String CAPTCHA_API = "/api/captcha";
        public static final String CAPTCHA_CHECK_CORE_API = "/api/captcha/check";
        public static final String CAPTCHA_PASSPORT = "/captcha";
        public static final String CAPTCHA_CHECK_PASSPORT = "/captcha/check";
        public static final String CODE_PASSPORT = "/auth_code/send";
        /**
         * Comes from AutoConfig rather than a literal, so the actual path depends on the build
         * configuration.
         */
        public static final String CODE_CORE = AutoConfig.PATH_AUTH_CODE;
        public static final String CAPTCHA_CHECK_CORE = "/captcha/token";

    }

    public static class LOGIN {

        private LOGIN() {
        }

        public static final String PASSPORT = Envi.getPassportApi()+"/login";
        /**
         * Full URL of the core host plus the AutoConfig token path; LoginApi2 uses it without
         * adding a host.
         */
        public static final String CORE = Envi.getCoreApi()+AutoConfig.PATH_TOKEN;
        public static final String WEIXIN_PASSPORT = "/login/app_wechat";
        public static final String QUICK_PASSPORT = "/login/quick";

    }

    public static class REGISTER {
        private REGISTER() {
        }

        public static final String PASSPORT = Envi.getPassportApi()+"/login/register";
        public static final String CORE = Envi.getCoreApi()+"/token";
    }

    public static class BIND {
        private BIND() {
        }

        /**
         * Ends with a slash because LoginApi2 appends the bind type segment directly.
         */
        public static final String PASSPORT = "/wechat/bindApp/";
    }


    public static class ResetPw {
        private ResetPw() {
        }

        public static final String RESETPW = "/api/user/password";
        public static final String RESETPW_M_API = "/api/user/changePassword";
    }

}
