/*
 * Holds the app's fixed switches, request paths, limits and lookup tables in a single object that
 * other code reads directly. @JvmField turns each val into a public static field, so Java code
 * reads it with no getter. A const val is copied into the code that uses it when that code is
 * compiled, so changing one needs that code rebuilt. No member is var, and every map and list is
 * built once when the object first loads.
 */
package cn.renvalio

object AutoConfig {
    @JvmField val window_full = true
    @JvmField val useImg = true
    @JvmField val allPageHideTitleBar = false
    @JvmField val showStatusBar = false
    @JvmField val h5_lottie = "renvalioLoadingLOGO.json"
    @JvmField val downLoadingAnimationType = "english"
    @JvmField val localStorageLangKey = "se-locale"
    @JvmField val updateLocaleFromNative = false
    @JvmField val appUpdateCheckHasClass = false
    @JvmField val versionsPath = "/versions"
    @JvmField val grayType = "/versions/info"
    @JvmField val isOverseas = true
    const val in_backgroud_rtc_disable = false
    const val reactNativeRtmVolc = false
    const val reactNativeRtmAgora = false
    @JvmField val verifyAppId = 0
    @JvmField val optionalDownloadAppCloseBtnDefaultVisiableState = false
    @JvmField val brightness = false
    @JvmField val LOGIN_ENCODE = false
    const val h5CheckStutter = false
    @JvmField val host_backup_enable = false
    @JvmField val rnClassroomWithRtc = true
    @JvmField val downloadHost = false
    @JvmField val showDownloadDialogWithNoProgressBar = false
    @JvmField val txy_upload_bu = ""
    @JvmField val txy_upload_appName = ""
    @JvmField val txy_upload_region = ""
    /**
     * There is one entry, keyed by the empty string, so a lookup for any non-empty host name
     * returns null.
     */
    @JvmField val quicHintHosts: Map<String, Int> = mapOf(
        "" to 0
    )
    @JvmField val CODE_PASSPORT = "/auth_code/send"
    @JvmField val CHANGE_PASSWORD_PASSPORT = "/api/user/password"
    @JvmField val useRenvaLioWhiteList = true
    @JvmField val default_uploadlogFile = true
    /**
     * This evaluates to 300 and is kept as a product only for how it reads.
     */
    @JvmField val maxVideoUploadDuration = 5 * 60
    @JvmField val maxVideoUploadSize = 200
    @JvmField val maxVideoUploadSizeToast = 25
    @JvmField val upload_bu = "sc"
    @JvmField val upload_appName = "mce-ai"
    @JvmField val upload_region = "sg"
    @JvmField val key = "value"
    @JvmField val isCaptchaCodeV4 = false
    @JvmField val isMatchAssets = false
    @JvmField val xueersipadId = ""
    @JvmField val rtcOrientationMode = 1
    @JvmField val grayTypePath = ""
    @JvmField val qiniuHost: Map<String, String> = mapOf(
        "" to ""
    )
    @JvmField val volume_view_v2 = true

    @JvmField val downloadHostMulti = false
    @JvmField val goXuexijiAppStore = false
    @JvmField val downloadHostMultiDefUrl = ""
    @JvmField val downloadHostMultiCnUrl = ""
    @JvmField val isShowEnviUpdateH5Type = false
    /**
     * Looking up "qa", "sim" or "online" returns an empty string rather than null, and any other
     * key returns null. The host_backup map below behaves the same way.
     */
    @JvmField val download_host_backup: Map<String, String> = mapOf(
        "qa" to "",
        "sim" to "",
        "online" to ""
    )
    @JvmField val downApkInApp = false
    @JvmField val host_backup: Map<String, String> = mapOf(
        "qa" to "",
        "sim" to "",
        "online" to ""
    )
    @JvmField val cleanWebCache = false
    @JvmField val oaIdCertPemName = ""
    @JvmField val downOaIdCertPemUrl = ""
    const val userSparkTrace = false
    @JvmField val startEngGone = false
    @JvmField val httpsPeppaUi = false
    /**
     * Joining with the empty string changes nothing, so the one entry maps config.key.holder to
     * config.value.holder.
     */
    @JvmField val SwitchHostLocal: Map<String, String> = mapOf(
        "" + "config.key" + ".holder" to
                "" + "config.value" + ".holder"
    )

    @JvmField val xhsAppKey = "";
    @JvmField val SHOW_RIGHT_SHARE = true;
    @JvmField val autoInitBoost = true;
    @JvmField val white_url = "/api/white_list/getWhiteListPermission";
    @JvmField val PATH_TOKEN = "/token";
    @JvmField val PATH_AUTH_CODE = "/auth_code";
    @JvmField val LOGIN_PATH = "";
    @JvmField val TXY_APP_ID = 0;
    @JvmField val TXY_SECRET_ID = "YOUR_TXY_SECRET_ID";
    @JvmField val TXY_SECRET_KEY = "YOUR_TXY_SECRET_KEY";
    @JvmField val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE_64_ENCODED_PUBLIC_KEY";
    @JvmField val language: List<String> = listOf("en-US","zh-CN","zh-TW")
    /**
     * Both results are in the language list above: zh-HK maps to zh-TW and zh maps to zh-CN. A tag
     * with no entry here, such as en-US, has no mapping.
     */
    @JvmField val languageExchange: Map<String, String> = mapOf("zh-HK" to "zh-TW", "zh" to "zh-CN")

    @JvmField val liveEngine = "1.7.0";
    @JvmField val BarUtilImmersiveModelShowStatusBar = false;
    @JvmField val classType = "math";
    /**
     * There is one entry, and it maps useOss to true.
     */
    @JvmField val upload_default_true_list: Map<String, Boolean> = mapOf(
        "useOss" to true
    )

}
