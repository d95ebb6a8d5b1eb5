package cn.renvalio.commonlib.activity;

/**
 * Process-wide flags of the main screen, set by whichever main activity the app uses
 * (MyFlutterMainActivity, BaseMainActivity) and read by App and the deep-link entry.
 */
public final class MainActivity {
    /** The main screen exists and the app is in the foreground. */
    public static boolean IS_APP_RUNNING_FOREGROUND = false;
    /** The main screen exists (between its onCreate and onDestroy). */
    public static boolean APP_IS_RUNNING = false;

    private MainActivity() {
    }
}
