package cn.renvalio.commonlib.model;

/**
 * Figures of one app launch kept for the launch event: time spent on the privacy screen (ms) and
 * whether the H5 package was updated (type 1) or not (0).
 */
public class PerAppModel {

    private long privacyTime;
    private int type;

    public long getPrivacyTime() {
        return privacyTime;
    }

    public void setPrivacyTime(long privacyTime) {
        this.privacyTime = privacyTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
