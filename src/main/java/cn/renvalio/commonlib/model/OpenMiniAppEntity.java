/*
 * A serializable data holder for a request to open a mini-app. Its own fields say where the
 * mini-app lives and how to open it, StyleBean describes its loading screen, and a list of
 * PackagesBean gives each package's id, url, version and hash. Most fields have only getters, so
 * they are filled from outside, such as by a JSON parser setting fields directly.
 */
package cn.renvalio.commonlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * A mini-app to open, as the page or a link sends it (JSON): where it lives, how to show it and its packages.
 */
public class OpenMiniAppEntity implements Serializable {

    private String domain;
    private String path;
    private String protocol;
    private String code;
    private String moduleName;
    /**
     * Plain int codes with no meaning given here; one the source leaves out reads as 0, as a
     * missing boolean reads as false.
     */
    private int orientation;
    private int openMiniAppType;
    private boolean hideStatusBar;
    private boolean replace;
    private boolean checkPermission;
    private boolean fromAppOut;
    private StyleBean style;
    /**
     * Null when the source has no packages entry.
     */
    private List<PackagesBean> packages;

    public String getDomain() { return domain; }
    public String getPath() { return path; }
    public String getProtocol() { return protocol; }
    public String getCode() { return code; }
    public String getModuleName() { return moduleName; }
    public int getOrientation() { return orientation; }
    public int getOpenMiniAppType() { return openMiniAppType; }
    public boolean isHideStatusBar() { return hideStatusBar; }
    public boolean isReplace() { return replace; }
    public boolean isCheckPermission() { return checkPermission; }
    public boolean isFromAppOut() { return fromAppOut; }
    public StyleBean getStyle() { return style; }
    /**
     * setStyle and StyleBean.setClassType are the only setters, so only the style and its class
     * type can be changed after the object is filled.
     */
    public void setStyle(StyleBean style) { this.style = style; }
    public List<PackagesBean> getPackages() { return packages; }

    public static class StyleBean implements Serializable {
        private String loadingBackgroundColor;
        private String loadingTitle;
        private String classType;
        private boolean showProgress;
        private boolean showLottieLoading;

        public String getLoadingBackgroundColor() { return loadingBackgroundColor; }
        public String getLoadingTitle() { return loadingTitle; }
        public String getClassType() { return classType; }
        public void setClassType(String classType) { this.classType = classType; }
        public boolean isShowProgress() { return showProgress; }
        public boolean isShowLottieLoading() { return showLottieLoading; }
    }

    public static class PackagesBean implements Serializable {
        private String id;
        private String url;
        private String version;
        /**
         * Kept as the text received; this class does not check a package against it.
         */
        private String hash;

        public String getId() { return id; }
        public String getUrl() { return url; }
        public String getVersion() { return version; }
        public String getHash() { return hash; }
    }
}
