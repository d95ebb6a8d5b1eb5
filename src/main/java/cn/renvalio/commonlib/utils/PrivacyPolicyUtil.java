package cn.renvalio.commonlib.utils;

/** The user's answer to the privacy policy, kept in the "privacy_policy" store across starts. */
public class PrivacyPolicyUtil {
    private static final String STORE = "privacy_policy";
    private static final String KEY_AGREE = "privacy_agree";
    private static final String KEY_UN_AGREE = "privacy_un_agree";

    public static boolean isAgree() {
        return (boolean) SpUtils.pre(STORE).get(KEY_AGREE, false);
    }

    /** Whether a refusal has been recorded. */
    public static boolean getUnAgreeState() {
        return (boolean) SpUtils.pre(STORE).get(KEY_UN_AGREE, false);
    }

    /** Records agreement (replacing any refusal) at once, before the SDKs start. */
    public static void agree() {
        SpUtils.pre(STORE).commitMode().put(KEY_AGREE, true).put(KEY_UN_AGREE, false);
    }
}
