/*
 * Builds and sends the HTTP requests for phone verification codes, image captchas, phone login,
 * registration, password reset, WeChat login and binding, quick login and logout. Most public
 * methods pick an endpoint from a source selector, check the callback and inputs, fill a parameter
 * map, optionally encrypt the phone, code and password entries through encryptParams, and post
 * JSON through HttpClient. Input errors reach the caller through the callback's onError. Several
 * checks only log and return, so in those cases the caller hears nothing.
 */
package cn.renvalio.login.api.user.login;

import android.text.TextUtils;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.album.MD5;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.LocalStorage;
import cn.renvalio.commonlib.model.user.model.AuthCodeModel;
import cn.renvalio.commonlib.model.user.model.BindPhoneModel;
import cn.renvalio.commonlib.model.user.model.CaptChaCheckModel;
import cn.renvalio.commonlib.model.user.model.LoginModel;
import cn.renvalio.commonlib.model.user.resp.AuthCodeResp;
import cn.renvalio.commonlib.model.user.resp.CaptchaResp;
import cn.renvalio.commonlib.model.user.resp.LoginResp;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.GsonUtil;
import cn.renvalio.commonlib.utils.SecurityUtils;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.callback.JsonCallback;
import cn.renvalio.lib.network.http.callback.StringCallback;
import cn.renvalio.lib.network.http.model.HHResponse;
import cn.renvalio.lib.network.http.model.HttpHeaders;
import cn.renvalio.lib.network.http.model.Response;
import cn.renvalio.lib.network.http.model.SimpleResponse;
import cn.renvalio.login.api.API;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * LoginApi
 */
public class LoginApi2 {
    /**
     * Source selectors: 1 routes to the core host and 2 to the passport host, and the choice also
     * decides field names and whether encryption applies.
     */
    public static final int PANSHI_API = 1;
    public static final int PASSPORT_API = 2;

    private static final String WECHAT = "wechat";

    /**
     * Values of the loginType field; login sends the code under authCode for 1 and under password
     * for 2.
     */
    public static final int LOGINTYPE_CODE = 1;
    public static final int LOGINTYPE_PW = 2;
    private static final String PW_KEY = "password";
    /**
     * Further source selectors read by resetPassword; both route to the general API host.
     */
    public static final int _API = 3;
    public static final int M_API = 4;
    private static final String AUTHCODE = "authCode";
    private static final String COUNTRY = "countryCode";
    private static final String PHONE = "phone";

    private static final String OA_HUO_HUA_SI_WEI = "OA_HUO_HUA_SI_WEI";
    private static final String NO_URL = "Wrong source, only rock=1，PASSORT=2";
    /**
     * Resolved from app resources when the class is initialized, so App's context must exist
     * before LoginApi2 is first used, and a later locale change does not update these texts.
     */
    private static final String NO_PHONE = App.getAppContext().getString(R.string.set_phone_num);
    private static final String NO_AUTHCODE = App.getAppContext().getString(R.string.input_verification_code);
    private static final String NO_LISTENER = "Please set the listener";
    private static final String NO_PW = App.getAppContext().getString(R.string.input_pwd);

    private static final String USER_TOKEN = "user-token";
    private static final String TAG = "LoginApi2";
    private static final String REGISTER_TYPE = "registerType";
    private static final String UNIONID = "unionId";

    private LoginApi2() {

    }

    /**
     * Requests a code from the general API host as a POST with all values in the query string and
     * no body. captcha and sessionId are added only when non-empty. For example, phone
     * 13800000000, countryCode 86 and codeType 1 with no captcha give
     * .../api/auth_code?phone=13800000000&countryCode=86&authType=1; values are concatenated
     * without URL encoding.
     */
    public static void sendCoreAuthCodeByApi(String phoneNum, int codeType, int countryCode, String captcha, String sessionId, JsonCallback<HHResponse<Integer>> callback) {
        String url;
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }

        url = Envi.getApiHost() + API.AUTH.AUTH_CODE_API;
        StringBuilder urlWithPar = new StringBuilder();
        urlWithPar.append(url);
        urlWithPar.append("?");
        urlWithPar.append("phone=" + phoneNum);
        urlWithPar.append("&countryCode=" + countryCode);
        urlWithPar.append("&authType=" + codeType);
        if (!TextUtils.isEmpty(captcha)) {
            urlWithPar.append("&captcha=" + captcha);
        }

        if (!TextUtils.isEmpty(sessionId)) {
            urlWithPar.append("&sessionId=" + sessionId);
        }

        url = urlWithPar.toString();


        DLog.i(TAG, url);

        HttpClient.post(url)
                .execute(callback);
    }


    /**
     * 图形验证码
     *
     * @param width
     * @param height
     * @param callback
     */
    public static void sendApiCaptcha(int width, int height, JsonCallback<CaptchaResp> callback) {
        String url = Envi.getApiHost() + API.AUTH.CAPTCHA_API;

        // Size travels in the GET query; for example, 300 by 100 yields ?width=300&height=100.
        String url_with_par = url + "?" + "width=" + width + "&height=" + height;

        HttpClient.get(url_with_par)
                .execute(callback);


    }

    /**
     * 图形验证码校验
     *
     * @param code
     * @param token
     * @param callback
     */
    public static void checkApiCaptcha(String code, String token, JsonCallback<HHResponse<CaptChaCheckModel>> callback) {
        String url = Envi.getApiHost() + API.AUTH.CAPTCHA_CHECK_CORE_API;

        // The token argument goes out as sessionId, pairing the typed answer with the captcha it
        // belongs to.
        String url_with_par = url + "?" + "captcha=" + code + "&sessionId=" + token;

        HttpClient.get(url_with_par)
                .execute(callback);
    }

    /**
     * Chooses the endpoint and source-specific fields, then hands off to sendAuthCode, which adds
     * phone and country, maybe encrypts, and posts. Core (1) names the type authCodeType and adds
     * captchaToken only for a non-empty sessionId. Passport (2) names it authType and always puts
     * sessionId, even null. Any other source leaves the URL empty but still continues.
     */
    public static void sendCoreAuthCode(int source, String phoneNum, int codeType, int countryCode, String sessionId, boolean isLogin, JsonCallback<AuthCodeResp> callback) {
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }
        String url;
        Map<String, Object> params = new HashMap<>();
        if (PANSHI_API == source) {
            url = Envi.getCoreApi() + API.AUTH.CODE_CORE;
            params.put("authCodeType", codeType);
            if (!TextUtils.isEmpty(sessionId)){
                params.put("captchaToken", sessionId);
            }
        } else if (PASSPORT_API == source) {
            url = Envi.getPassportApi() + AutoConfig.CODE_PASSPORT;
            params.put("authType", codeType);
            params.put("sessionId", sessionId);
            if (0 != AutoConfig.verifyAppId) {
                params.put("verifyAppId", AutoConfig.verifyAppId);
            }

            // isLogin is sent only in the V4 captcha flow, the same flag under which sendAuthCode
            // moves sessionId into a header.
            if (AutoConfig.isCaptchaCodeV4){
                params.put("isLogin", isLogin);
            }
        } else {
            url = "";
        }

        // At this point the map holds only the source-specific fields; sendAuthCode then adds
        // phone and country to this same map object.
        EventUtil.addEventIts("info", "login", "sendCoreAuthCode", params);
        // Encryption follows the global LOGIN_ENCODE flag for both sources, whereas login and
        // register encrypt only for the core source.
        sendAuthCode(url, phoneNum, countryCode, params, AutoConfig.LOGIN_ENCODE, callback);
    }


    /**
     * 验证码
     *
     * @param phone
     * @param countryCode
     * @param params
     * @param callback
     */
    private static void sendAuthCode(String url, String phone, int countryCode, Map<String, Object> params, boolean push_encrypt, JsonCallback<AuthCodeResp> callback) {
        // An empty phone is reported as an error response through the callback when one is given;
        // nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            DLog.e(TAG, NO_PHONE);
            if (null != callback) {
                callback.onError(Response.error(false, null, null, new Exception(NO_PHONE)));
            }
            return;
        }
        params.put(PHONE, phone);
        // Non-positive country codes are left out, so 0 means no country field.
        if (countryCode > 0) {
            params.put(COUNTRY, countryCode);
        }
        if (push_encrypt) {
            encryptParams(params);
        }

        HttpHeaders headers = new HttpHeaders();
        // In the V4 flow, sessionId leaves the JSON body and becomes the captcha-token header, and
        // an empty value sends no header. For example, {sessionId: abc, phone: ...} ends with
        // header captcha-token: abc and a body without sessionId; the core source puts
        // captchaToken instead, so it gets no header.
        if (AutoConfig.isCaptchaCodeV4) {
            String token = "";
            if (params.get("sessionId") == null) {
                token = "";
            } else {
                token = Objects.requireNonNull(params.remove("sessionId")).toString();
            }
            if (!TextUtils.isEmpty(token)) {
                headers.put("captcha-token", token);
            }
        }

        HttpClient.post(url)
                .headers(headers)
                .upJson(Utils.map2json(params, push_encrypt))
                .execute(callback);
    }

    /**
     * 生成人机校验码
     *
     * @param source   1是磐石，2是通行证
     * @param callback
     */
    public static void createCaptcheCode(int source, JsonCallback<CaptchaResp> callback) {
        // Only sources 1 and 2 pass; others are logged and dropped. Passport and core share the
        // /captcha path on their own hosts, and the image size is fixed at 500 by 200 in a JSON
        // body.
        if (PANSHI_API != source && PASSPORT_API != source) {
            DLog.e(TAG, NO_URL);
            return;
        }
        String url = Envi.getPassportApi() + API.AUTH.CAPTCHA_PASSPORT;
        if (PANSHI_API == source) {
            url = Envi.getCoreApi() + API.AUTH.CAPTCHA_PASSPORT;
        } else if (M_API == source) {
            url = Envi.getApiHost() + API.AUTH.CAPTCHA_API;
        }
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("height", 200);
        params.put("width", 500);
        HttpClient.post(url)
                .upJson(Utils.map2json(params))
                .execute(callback);
    }

    /**
     * 人机校验
     *
     * @param code
     * @param source
     * @param callback
     */
    public static void captcheCheck(String code, String token, int source, JsonCallback<HHResponse<CaptChaCheckModel>> callback) {
        // Core posts to /captcha/token by default, and passport switches to /captcha/check.
        if (PANSHI_API != source && PASSPORT_API != source) {
            DLog.e(TAG, NO_URL);
            return;
        }
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }
        String url = Envi.getCoreApi() + API.AUTH.CAPTCHA_CHECK_CORE;
        if (PASSPORT_API == source) {
            url = Envi.getPassportApi() + API.AUTH.CAPTCHA_CHECK_PASSPORT;
        }
        Map<String, Object> params = new HashMap<>();
        // An empty code or token is left out of the body rather than sent blank.
        if (!TextUtils.isEmpty(code)) {
            params.put("captcha", code);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("captchaId", token);
        }

        HttpClient.post(url)
                .upJson(Utils.map2json(params))
                .execute(callback);
    }

    /**
     * Validates in a fixed order: source, callback, phone, then code or password, and the first
     * failure stops the call. Source 1 posts to the core token URL and is encrypted only when
     * LOGIN_ENCODE is on. Source 2 posts plain values to the passport login URL.
     */
    public static void login(int source, String phoneNum, String authCodeOrPW, String snsId, int loginType, int bindMode, int countryCode, boolean isRegisterFromWechat, StringCallback callback) {
        String url;
        boolean need_encrypt;
        if (PANSHI_API == source) {
            url = API.LOGIN.CORE;
            need_encrypt = true;
        } else if (PASSPORT_API == source) {
            url = API.LOGIN.PASSPORT;
            need_encrypt = false;
        } else {
            DLog.e(TAG, NO_URL);
            return;
        }

        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }

        // From here on, failures reach callback.onError as error responses, not only the log.
        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(Response.error(false, null, null, new Exception(App.getAppContext().getString(cn.renvalio.login.R.string.input_phone_num))));
            return;
        }

        DLog.e(TAG, "On way：" + loginType);


        // The message depends on loginType: password mode asks for a password, and any other mode
        // asks for a verification code.
        if (TextUtils.isEmpty(authCodeOrPW)) {
            String error_content = NO_AUTHCODE;
            if (LOGINTYPE_PW == loginType) {
                error_content = NO_PW;
            }
            DLog.e(TAG, error_content);
            callback.onError(Response.error(false, null, null, new Exception(error_content)));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // userType is sent only to passport and only for a positive bindMode.
        if (source == PASSPORT_API) {
            if (bindMode > 0) {
                params.put("userType", bindMode);
            }
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            params.put(PHONE, phoneNum);
        }
        if (countryCode > 0) {
            params.put(COUNTRY, countryCode);
        }
        // loginType is sent as given; for a value other than 1 or 2, neither authCode nor password
        // is added.
        params.put("loginType", loginType);
        if (!TextUtils.isEmpty(authCodeOrPW)) {
            if (LOGINTYPE_CODE == loginType) {
                params.put(AUTHCODE, authCodeOrPW);
                // The app-specific authCodeType checks run in order, and a later match overwrites
                // an earlier one; for example, cid 16 in a package containing chunfengxiaoban ends
                // with 12.
                if ("16".equals(Injector.getDefault().getProperty("cid", ""))) {
                    params.put("authCodeType", 11);
                }
                if ("24".equals(Injector.getDefault().getProperty("cid", "")) || "25".equals(Injector.getDefault().getProperty("cid", ""))) {
                    params.put("authCodeType", 18);
                }
                if (App.appPackageName != null && App.appPackageName.contains("chunfengxiaoban")) {
                    params.put("authCodeType", 12);
                }
                // registerType marks whether this code login comes from the WeChat registration
                // path.
                if (isRegisterFromWechat) {
                    params.put(REGISTER_TYPE, "APP_WECHAT_REGISTER");
                } else {
                    params.put(REGISTER_TYPE, "AUTH_CODE_REGISTER");
                }
            } else if (LOGINTYPE_PW == loginType) {
                params.put(PW_KEY, authCodeOrPW);
            }
        }
        // A non-empty snsId overwrites the phone value under the same key, so it is what gets sent
        // and, for the core source, encrypted.
        if (!TextUtils.isEmpty(snsId)) {
            params.put(PHONE, snsId);
        }

        if (need_encrypt && AutoConfig.LOGIN_ENCODE) {
            encryptParams(params);
        }

        HttpClient.post(url)
                .upJson(Utils.map2json(params, need_encrypt))
                .execute(callback);
    }


    /**
     * 快捷登录
     *
     * @param accessToken 登录的token
     * @param platform    快捷登陆平台
     * @param callback
     */
    public static void loginByGuoduQuick(String accessToken, int platform, JsonCallback<LoginResp> callback) {
        // Posts to the passport quick-login path with subjectType fixed at 0; an empty accessToken
        // is left out of the body.
        String url = Envi.getPassportApi() + API.LOGIN.QUICK_PASSPORT;
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }
        params.put("subjectType", 0);
        params.put("quickLoginPlatform", platform);

        HttpClient.post(url).upJson(Utils.map2json(params)).execute(callback);
    }

    /**
     * 登出接口
     *
     * @param source   source=1磐石
     * @param callback
     */
    public static void loginOut(final int source, final JsonCallback<SimpleResponse> callback) {
        // Every source except 1 logs out against the passport login URL. The request is a DELETE
        // whose only credential is the stored user-token header.
        String url = API.LOGIN.PASSPORT;
        if (source == PANSHI_API) {
            url = API.LOGIN.CORE;
        }
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }
        // Read from LocalStorage at call time, so it reflects the session saved by the latest
        // login.
        String sessionId = LocalStorage.getInstance().get(USER_TOKEN);
        HttpClient.delete(url).headers(USER_TOKEN, sessionId).execute(callback);

    }

    public static void weixinLogin(int source, String openId, JsonCallback<LoginResp> callback) {
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }

        // Always posts to the passport WeChat path, with the openId argument sent under the
        // unionId key and omitted when empty.
        String url = Envi.getPassportApi() + API.LOGIN.WEIXIN_PASSPORT;
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(openId)) {
            params.put(UNIONID, openId);
        }

        HttpClient.post(url).upJson(Utils.map2json(params))
                .execute(callback);
    }


    /**
     * @param countryCode  手机区号
     * @param phone        手机号
     * @param authCode     验证码
     * @param password
     * @param source       1是磐石，2是通行证
     * @param callback     返回account和sessionId
     */
    public static void register(int countryCode, String phone, int authCode, String password, int source, JsonCallback<HHResponse<LoginModel>> callback) {
        // Source 1 posts encrypted values to the core token URL, source 2 posts plain JSON to the
        // passport register URL, and other values only log.
        String url = API.REGISTER.PASSPORT;
        boolean push_encrypt = false;
        if (PANSHI_API == source) {
            push_encrypt = true;
            url = API.LOGIN.CORE;
        } else if (PASSPORT_API == source) {
            push_encrypt = false;
        } else {
            DLog.e(TAG, NO_URL);
            return;
        }
        if (null == callback) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }


        if (TextUtils.isEmpty(phone)) {
            callback.onError(Response.error(false, null, null, new Exception(App.getAppContext().getString(cn.renvalio.login.R.string.input_phone_num))));
            return;
        }

        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(phone)) {
            params.put(PHONE, phone);
        }
        // A non-positive authCode is rejected through the callback before the password is checked.
        if (authCode > 0) {
            params.put(AUTHCODE, authCode);
        } else {
            callback.onError(Response.error(false, null, null, new Exception(NO_PW)));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            DLog.e(TAG, NO_PW);
            callback.onError(Response.error(false, null, null, new Exception(NO_PW)));
            return;
        } else {
            params.put(PW_KEY, password);
        }

        // countryCode is always sent, including 0, unlike login and sendAuthCode, which drop
        // non-positive values.
        params.put(COUNTRY, countryCode);

        if (push_encrypt && AutoConfig.LOGIN_ENCODE) {
            encryptParams(params);
        }

        HttpClient.post(url)
                .upJson(Utils.map2json(params, push_encrypt))
                .execute(callback);
    }

    /**
     * 设置新密码（忘记密码用）
     *
     * @param source       source 1是磐石，2是通行证
     * @param authCode
     * @param password
     * @param countryCode
     * @param callback
     */
    public static void resetPassword(int source, String phone, String authCode, String password, int countryCode, JsonCallback<SimpleResponse> callback) {
        // Source 2 (passport) is the only encrypted path here; core (1) sends plain JSON. _API (3)
        // and M_API (4) use the general API host and may set an app-specific authCodeType. In both
        // of those, the cid 24/25 check runs after the package check, so 19 wins over 14.
        String url = null;
        boolean push_encrypt = false;
        Map<String, Object> params = new HashMap<>();
        if (PANSHI_API == source) {
            url = Envi.getCoreApi() + API.ResetPw.RESETPW;
            push_encrypt = false;
        } else if (PASSPORT_API == source) {
            url = Envi.getPassportApi() + AutoConfig.CHANGE_PASSWORD_PASSPORT;
            push_encrypt = true;
        } else if (_API == source) {
            url = Envi.getApiHost() + API.ResetPw.RESETPW;
            if (App.appPackageName != null && App.appPackageName.contains("chunfengxiaoban")) {
                params.put("authCodeType", 14);
            }
            if ("24".equals(Injector.getDefault().getProperty("cid", "")) || "25".equals(Injector.getDefault().getProperty("cid", ""))) {
                params.put("authCodeType", 19);
            }
        }else if (M_API == source){
            url = Envi.getApiHost() + API.ResetPw.RESETPW_M_API;
            push_encrypt = false;
            if (App.appPackageName != null && App.appPackageName.contains("chunfengxiaoban")) {
                url = Envi.getApiHost() + API.ResetPw.RESETPW_M_API;
                params.put("authCodeType", 14);
            }
            if ("24".equals(Injector.getDefault().getProperty("cid", "")) || "25".equals(Injector.getDefault().getProperty("cid", ""))) {
                params.put("authCodeType", 19);
            }
        }

        // Only phone is skipped when empty; authCode, password and countryCode are put
        // unconditionally, so null strings and 0 reach the map.
        if (!TextUtils.isEmpty(phone)) {
            params.put(PHONE, phone);
        }
        params.put(AUTHCODE, authCode);
        params.put(PW_KEY, password);
        params.put(COUNTRY, countryCode);

        if (push_encrypt && AutoConfig.LOGIN_ENCODE) {
            encryptParams(params);
        }

        HttpClient.post(url).upJson(Utils.map2json(params, push_encrypt)).execute(callback);

    }

    /**
     * 微信 绑定和注册的接口
     *
     * @param openId
     * @param unionId
     * @param callback
     */
    public static void bindPhone(String openId, String unionId, JsonCallback<HHResponse<BindPhoneModel>> callback) {
        // Needs a callback and non-empty openId and unionId; a failed check only logs.
        if (callback == null) {
            DLog.e(TAG, NO_LISTENER);
            return;
        }
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(unionId)) {
            DLog.e(TAG, "Parameter incorrect openId or unionId may be null");
            return;
        }
        // The path ends with the fixed segment DEFAULT after /wechat/bindApp/, and the stored
        // user-token header ties the bind to the logged-in session.
        String url = Envi.getPassportApi() + API.BIND.PASSPORT + "DEFAULT";
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put(UNIONID, unionId);
        String sessionId = LocalStorage.getInstance().get(USER_TOKEN);
        // The body is a plain string map serialized by GsonUtil, with no encryption step.
        HttpClient.post(url).headers(USER_TOKEN, sessionId).upJson(GsonUtil.toJson(params)).execute(callback);

    }

    public static void sendVoiceAuthCode(int source, String phoneNum, int codeType, int countryCode, String sessionId, JsonCallback<HHResponse<AuthCodeModel>> callback) {
        // Always uses the passport voice endpoint, whatever source says.
        String url = Envi.getPassportApi() + "/auth_code/voice";
        Map<String, Object> params = new HashMap<>();
        params.put("authType", codeType);
        params.put(COUNTRY, countryCode);
        params.put(PHONE, phoneNum);
        params.put("sessionId", sessionId);
        // Signs country code followed by phone through MD5.encrypt with a fixed salt; for example,
        // 86 and 13800000000 sign the string 8613800000000.
        params.put("signature", MD5.encrypt(countryCode + phoneNum, "YOUR_SIGNATURE_SALT"));
        String json = GsonUtil.toJson(params);
        // The only error path here is an empty JSON string, reported through the callback when one
        // is given.
        if (TextUtils.isEmpty(json)) {
            if (null != callback) {
                callback.onError(Response.error(false, null, null, new Exception("parma error")));
            }
            return;
        }
        HttpClient.post(url).upJson(json).execute(callback);

    }

    /**
     * 参数中的手机号 验证码 密码 进行加密
     *
     * @param params
     */
    private static void encryptParams(Map<String, Object> params) {
        // Replaces the phone, authCode and password values in place with SecurityUtils output and
        // leaves other keys untouched; a null or empty map is ignored. Phone and password are cast
        // to String, while authCode goes through String.valueOf, so the integer code from register
        // is accepted. A second call on the same map would encrypt already encrypted values, so
        // each caller passes its map once.
        if (params == null || params.isEmpty()) {
            return;
        }
        if (params.containsKey(PHONE)) {
            final String encrypt = SecurityUtils.INSTANCE.encrypt((String) params.get(PHONE));
            params.put(PHONE, encrypt);
        }

        if (params.containsKey(AUTHCODE)) {
            final String encrypt = SecurityUtils.INSTANCE.encrypt(String.valueOf(params.get(AUTHCODE)));
            params.put(AUTHCODE, encrypt);
        }

        if (params.containsKey(PW_KEY)) {
            final String encrypt = SecurityUtils.INSTANCE.encrypt((String) params.get(PW_KEY));
            params.put(PW_KEY, encrypt);
        }
    }
}
