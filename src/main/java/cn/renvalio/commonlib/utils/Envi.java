/*
 * Chooses which backend hosts and web-UI base URLs the app uses and keeps the debug switches
 * behind them. Every host getter asks isOnline first; only when that is false does it read the
 * temporary environment stored under "tmp_envi" in the "wdd_generic" preferences and map it to the
 * matching EnviHost constant. The web-UI getters can likewise be redirected to a stored debug URL,
 * and https versus http is chosen from a build flag plus a cached gray switch. A draggable button
 * added to an activity's content view opens the environment configuration screen.
 */
package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.activity.EnviConfigActivity;
import cn.renvalio.commonlib.common.EnviHost;
import cn.renvalio.commonlib.service.webServer.WebServerManager;
import cn.renvalio.commonlib.view.DragButton;
import cn.renvalio.gray.GrayManager;

public class Envi {

    private Envi() {

    }

    /**
     * Values stored under "tmp_envi" by setTempEnvi; the host getters map only ONLINE, TEST and
     * SIM, so ENVI_DEV or any other number makes them return null when not online.
     */
    public static final int ENVI_ONLINE = 0;
    public static final int ENVI_TEST = 1;
    public static final int ENVI_SIM = 2;
    public static final int ENVI_DEV = 3;
    /**
     * IM base URLs returned by getIMUiUrl and getIMUiUrlHttp, picked by the same https rule as the
     * web UI.
     */
    private static final String IM_SCHEME = "https://peppa-im/";
    private static final String IM_SCHEME_HTTP = "http://peppa-im/";
    /**
     * The https URL is not final: setPeppaUiUrl replaces it and getCommonWebViewClientPeppaUiUrl
     * returns the replacement; the http variant has no setter.
     */
    private static String PEPPA_UI_URL = "https://peppa-ui/";
    private static String PEPPA_UI_URL_HTTP = "http://peppa-ui/";

    /**
     * Created once by forceShowEnv; later calls, even from another activity, only change that
     * button's visibility until destroy clears the reference.
     */
    private static DragButton mDragButton;
    /**
     * Null means the gray switch has not been read yet; after the first read by
     * getCommonWebViewClientPeppaUiUrl or getIMUiUrl the value is kept for the process, so later
     * switch changes are not seen.
     */
    private static Boolean canUseHttpsPeppaUi;

    /**
     * App进程守护对象
     */
    public static Object sProcessGuarder;

    /**
     * Each listener holds the given activity and opens the configuration screen from it.
     */
    public static View.OnClickListener enviConfigOnClickListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnviDialog(activity);
            }
        };
    }

    public static void setPeppaUiUrl(String peppaUiUrl) {
        PEPPA_UI_URL = peppaUiUrl;
    }

    private static void showEnviDialog(Activity activity) {
        try {
            // Tries an implicit action built from the app package first; if starting it throws,
            // for example because no activity handles the action, the explicit EnviConfigActivity
            // is started instead.
            Intent intent = new Intent(App.appPackageName + ".ACTION_ENVI_ACTICITY");
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(activity, EnviConfigActivity.class));
        }
    }

    /**
     * Read back on every lookup through getTempEnvi, so a new value applies to the next host
     * request without any cache to reset.
     */
    public static void setTempEnvi(int tempEnvi) {
        SpUtils.pre("wdd_generic")
                .commitMode()
                .put("tmp_envi", tempEnvi);
    }

    /**
     * 设置H5更新检查类型
     */
    public static void setH5UpdateType(int type){
        SpUtils.pre("wdd_generic")
                .commitMode()
                .put("h5_update_type", type);
    }

    /**
     * H5更新检查类型，默认1
     */
    public static int getH5UpdateType(){
        // Defaults to 1 when nothing is stored; the cast expects an Integer to have been stored.
        return (int)SpUtils.pre("wdd_generic")
                .get("h5_update_type", 1);
    }


    public static int getTempEnvi() {
        int tmpEnvi = (int) SpUtils.pre("wdd_generic")
                .get("tmp_envi", -1);
        // -1 means nothing stored and maps to ENVI_ONLINE; any other number, ENVI_DEV included, is
        // returned unchanged.
        if (tmpEnvi == -1) {
            tmpEnvi = ENVI_ONLINE;
        }
        return tmpEnvi;
    }

    /**
     * Selection repeated by each host getter down to getHhWebHost, each over its own EnviHost
     * group: online gives the ONLINE constant; otherwise the stored environment picks ONLINE, QA
     * or SIM, e.g. tmp_envi 2 gives A_SIM, and any other value gives null.
     */
    public static String getApiHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.Api.A_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.Api.A_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.Api.A_SIM;
            }
            return null;
        }
        return EnviHost.Api.A_ONLINE;
    }

    public static String getNativeApiHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.NativeApi.C_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.NativeApi.C_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.NativeApi.C_SIM;
            }
            return null;
        }
        return EnviHost.NativeApi.C_ONLINE;
    }

    public static String getStudentApiHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.StudentApi.STU_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.StudentApi.STU_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.StudentApi.STU_SIM;
            }
            return null;
        }
        return EnviHost.StudentApi.STU_ONLINE;
    }

    public static String getMobileHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.Mobile.M_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.Mobile.M_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.Mobile.M_SIM;
            }
            return null;
        }
        return EnviHost.Mobile.M_ONLINE;
    }

    public static String getMAIHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.MAI.MAI_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.MAI.MAI_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.MAI.MAI_SIM;
            }
            return null;
        }
        return EnviHost.MAI.MAI_ONLINE;
    }

    public static String getGrayHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.GrayApi.G_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.GrayApi.G_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.GrayApi.G_SIM;
            }
            return null;
        }
        return EnviHost.GrayApi.G_ONLINE;
    }

    public static String getPkmHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.Pkm1.P1_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.Pkm1.P1_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.Pkm1.P1_SIM;
            }
            return null;
        }
        return EnviHost.Pkm1.P1_ONLINE;
    }

    public static String getPkm2Host() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.Pkm2.P2_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.Pkm2.P2_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.Pkm2.P2_SIM;
            }
            return null;
        }
        return EnviHost.Pkm2.P2_ONLINE;
    }

    /**
     * Unlike the host getters, unmapped values fall back to "online" instead of null: tmp_envi 1
     * gives "qa", 3 gives "online".
     */
    public static String getEnviText() {
        String enviText = "online";
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (ENVI_TEST == envi) {
                enviText = "qa";
            } else if (ENVI_SIM == envi) {
                enviText = "sim";
            }
        }
        return enviText;
    }

    public static String getCoreApi() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.CORE_API.C_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.CORE_API.C_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.CORE_API.C_SIM;
            }
            return null;
        }
        return EnviHost.CORE_API.C_ONLINE;
    }

    public static String getPassportApi() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.PassportApi.P_ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.PassportApi.P_QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.PassportApi.P_SIM;
            }
            return null;
        }
        return EnviHost.PassportApi.P_ONLINE;
    }

    public static String getHhWebHost() {
        if (!isOnline()) {
            int envi = getTempEnvi();
            if (envi == ENVI_ONLINE) {
                return EnviHost.HhWebHost.ONLINE;
            } else if (envi == ENVI_TEST) {
                return EnviHost.HhWebHost.QA;
            } else if (envi == ENVI_SIM) {
                return EnviHost.HhWebHost.SIM;
            }
            return null;
        }
        return EnviHost.HhWebHost.ONLINE;
    }

    /**
     * Acts only when not online. Each call adds a new button labelled with the WebServerManager's
     * ip:port, 70x40 dp with a 10 dp top margin; no reference is kept, so repeated calls stack
     * buttons.
     */
    public static void showEnvBtn(Activity activity) {
        if (!isOnline()) {
            DragButton enviButton = new DragButton(activity);
            enviButton.setText(WebServerManager.getInstance().getServerIp() + ":" + WebServerManager.getInstance().getServerPort());
            enviButton.setTextSize(5);
            enviButton.setOnClickListener(enviConfigOnClickListener(activity));
            ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = Utils.dipToPixel(70);
            layoutParams.height = Utils.dipToPixel(40);
            layoutParams.topMargin = Utils.dipToPixel(10);

            rootView.addView(enviButton, layoutParams);
        }
    }

    /**
     * Gated the opposite way to showEnvBtn: it returns early when not online, so it acts only
     * while isOnline is true. The first enable adds a 70x50 dp button with a 50 dp top margin;
     * disabling uses GONE, so the hidden button takes no space and can be shown again.
     */
    public static void forceShowEnv(Activity activity, boolean enabled) {
        if (!isOnline()){
            return;
        }
        if (activity == null) {
            return;
        }
        if (enabled) {
            if (mDragButton == null) {
                mDragButton = new DragButton(activity);
                mDragButton.setText("环境");
                mDragButton.setOnClickListener(enviConfigOnClickListener(activity));
                ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = Utils.dipToPixel(70);
                layoutParams.height = Utils.dipToPixel(50);
                layoutParams.topMargin = Utils.dipToPixel(50);
                rootView.addView(mDragButton, layoutParams);
            } else {
                mDragButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDragButton != null) {
                mDragButton.setVisibility(View.GONE);
            }
        }
    }

    public static String getPeppaUiUrl() {
        if (!isOnline()) {
            int tabBarDebugType = getTabBarDebugType();
            // The stored debug URL wins only when not online and either its flag is set or the
            // tab-bar debug type equals the PARENT or ALL ordinal; an empty stored URL falls
            // through to the normal URL.
            if (getTempPeppaUiUrlEnabled()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.PARENT.ordinal()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.ALL.ordinal()) {
                String tmpPeppaUiUrl = getTempPeppaUiUrl();
                if (!TextUtils.isEmpty(tmpPeppaUiUrl)) {
                    return tmpPeppaUiUrl;
                }
            }
        }
        return getCommonWebViewClientPeppaUiUrl();
    }

    public static String getCommonWebViewClientPeppaUiUrl() {
        if (canUseHttpsPeppaUi == null) {
            canUseHttpsPeppaUi = GrayManager.INSTANCE.canUse("httpsPeppaUi", true);
        }
        // https needs both the build-time AutoConfig flag and the gray switch, which defaults to
        // true; either one off gives the http URL.
        if (AutoConfig.httpsPeppaUi && canUseHttpsPeppaUi) {
            return PEPPA_UI_URL;
        } else {
            return PEPPA_UI_URL_HTTP;
        }
    }

    public static String getIMUiUrl() {
        if (!isOnline()) {
            int tabBarDebugType = getTabBarDebugType();
            // Same override as getPeppaUiUrl, keyed on the IM ordinal instead of PARENT.
            if (getTempPeppaUiUrlEnabled()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.IM.ordinal()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.ALL.ordinal()) {
                String tmpPeppaUiUrl = getTempPeppaUiUrl();
                if (!TextUtils.isEmpty(tmpPeppaUiUrl)) {
                    return tmpPeppaUiUrl;
                }
            }
        }
        // Shares the cached gray value with getCommonWebViewClientPeppaUiUrl; whichever runs first
        // fills it.
        if (canUseHttpsPeppaUi == null) {
            canUseHttpsPeppaUi = GrayManager.INSTANCE.canUse("httpsPeppaUi", true);
        }
        if (AutoConfig.httpsPeppaUi && canUseHttpsPeppaUi) {
            return IM_SCHEME;
        } else {
            return IM_SCHEME_HTTP;
        }
    }

    /**
     * Same override as getPeppaUiUrl, but the fallback is always the http URL, ignoring both https
     * switches.
     */
    public static String getPeppaUiUrlHttp() {
        if (!isOnline()) {
            int tabBarDebugType = getTabBarDebugType();
            if (getTempPeppaUiUrlEnabled()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.PARENT.ordinal()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.ALL.ordinal()) {
                String tmpPeppaUiUrl = getTempPeppaUiUrl();
                if (!TextUtils.isEmpty(tmpPeppaUiUrl)) {
                    return tmpPeppaUiUrl;
                }
            }
        }
        return PEPPA_UI_URL_HTTP;
    }

    public static String getIMUiUrlHttp() {
        if (!isOnline()) {
            int tabBarDebugType = getTabBarDebugType();
            if (getTempPeppaUiUrlEnabled()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.IM.ordinal()
                    || tabBarDebugType == EnviConfigActivity.TabBarModeDebug.ALL.ordinal()) {
                String tmpPeppaUiUrl = getTempPeppaUiUrl();
                if (!TextUtils.isEmpty(tmpPeppaUiUrl)) {
                    return tmpPeppaUiUrl;
                }
            }
        }
        // As in getPeppaUiUrlHttp, the fallback ignores the https switches.
        return IM_SCHEME_HTTP;
    }

    // 配置保存下载地址
    public static String getDownloadHostApi() {
        // The path follows the environment text, e.g. the online environment appends
        // "online/renvalio.json" to the download host.
        return EnviHost.DownloadHostApi.DOWNLOAD_HOST + getEnviText() + "/renvalio.json";
    }

    public static void setTempPeppaUiUrl(String peppaUiUrl) {
        SpUtils.pre("wdd_generic")
                .commitMode()
                .put("tmp_peppa_ui_url", peppaUiUrl);
    }

    public static String getTempPeppaUiUrl() {
        return (String) SpUtils.pre("wdd_generic")
                .get("tmp_peppa_ui_url", "http://m.qa.app.example/debug/");
    }

    public static void setTempPeppaUiUrlEnabled(boolean enabled) {
        SpUtils.pre("wdd_generic")
                .commitMode()
                .put("tmp_peppa_ui_url_enabled", enabled);
    }

    public static boolean getTempPeppaUiUrlEnabled() {
        return (boolean) SpUtils.pre("wdd_generic")
                .get("tmp_peppa_ui_url_enabled", false);
    }

    public static void setTabBarDebugType(int tabBarType) {
        SpUtils.pre("wdd_generic")
                .commitMode()
                .put("tabbar_debug_type_key", tabBarType);
    }

    public static int getTabBarDebugType() {
        // Defaults to 0 and is compared against TabBarModeDebug ordinals, so the enum's order
        // decides what a saved number means; reordering it changes stored settings.
        return (int) SpUtils.pre("wdd_generic")
                .get("tabbar_debug_type_key", 0);
    }

    public static boolean getH5AloneEnviEnable() {
        // Returns the stored flag with default false; this class reads it but does not apply it.
        return (boolean) SpUtils.pre("wdd_generic")
                .get("h5_alone_envi_enable", false);
    }

    public static String getH5AloneEnvi() {
        return (String) SpUtils.pre("wdd_generic")
                .get("h5_alone_envi", "");
    }

    public static boolean getNativeAloneEnviEnable() {
        return (boolean) SpUtils.pre("wdd_generic")
                .get("native_alone_envi_enable", false);
    }

    public static String getNativeAloneEnvi() {
        return (String) SpUtils.pre("wdd_generic")
                .get("native_alone_envi", "");
    }

    public static boolean isOnline() {
        // Returns true unconditionally, so every host getter returns its ONLINE constant, the
        // debug URL overrides are skipped, showEnvBtn adds nothing and forceShowEnv proceeds.
        return true;
    }

    public static void destroy() {
        // Drops only the reference; a button already added stays in its view hierarchy.
        mDragButton = null;
    }

    public static boolean grayUseQa() {
        // Uses SpUtils.pre() without the "wdd_generic" name used by the other keys here, and its
        // setter omits commitMode.
        return (boolean) SpUtils.pre().get("gray_use_qa", false);
    }

    public static void setGrayUseQa(boolean grayUseQa) {
        SpUtils.pre().put("gray_use_qa", grayUseQa);
    }

}
