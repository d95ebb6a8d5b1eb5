/*
 * A serializable holder for the app update answer: one nested app_version object with the version,
 * download url, description and upgradeType. Field names such as app_version follow the JSON keys,
 * and each field has a plain getter and setter.
 */
package cn.renvalio.commonlib.model;

import java.io.Serializable;

/**
 * App update info: the version offered, where to get it and how ("force" or "optional").
 */
public class AppEntity implements Serializable {

    /**
     * Null when the answer carries no app_version.
     */
    private AppVersionBean app_version;

    public AppVersionBean getApp_version() {
        return app_version;
    }

    public void setApp_version(AppVersionBean app_version) {
        this.app_version = app_version;
    }

    /**
     * Static nested, so it can be created and serialized without an AppEntity.
     */
    public static class AppVersionBean implements Serializable {
        private String version;
        private String url;
        private String description;
        /**
         * Kept as free text; this class checks it against no value.
         */
        private String upgradeType;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUpgradeType() {
            return upgradeType;
        }

        public void setUpgradeType(String upgradeType) {
            this.upgradeType = upgradeType;
        }
    }
}
