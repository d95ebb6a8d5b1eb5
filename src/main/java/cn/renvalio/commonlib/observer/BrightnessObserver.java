package cn.renvalio.commonlib.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import cn.renvalio.commonlib.utils.BrightUtil;
import cn.renvalio.commonlib.utils.SpUtils;
import cn.renvalio.storage.StorageModule;

/**
 * Watches the system brightness from its construction until unregister(): a new level goes to the
 * pages as /screen/brightness, and turning automatic brightness off is remembered
 * ("app_close_brightness_auto_mode"), so the main screen can offer to turn it on again.
 */
public class BrightnessObserver extends ContentObserver {
    private static final Uri BRIGHTNESS = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private static final Uri MODE = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final ContentResolver resolver;

    public BrightnessObserver(Handler handler) {
        super(handler);
        resolver = StorageModule.getContext().getContentResolver();
        resolver.registerContentObserver(BRIGHTNESS, false, this);
        resolver.registerContentObserver(MODE, false, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (MODE.equals(uri)) {
            if (BrightUtil.getIsManualBrightnessMode(StorageModule.getContext())) {
                SpUtils.pre().commitMode().put("app_close_brightness_auto_mode", true);
            }
        } else if (BRIGHTNESS.equals(uri)) {
            int level = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
            if (level >= 0) {
                BrightUtil.notifyBrightnessByMessage((float) Math.floor(level / BrightUtil.maxSystemBrightness() * 10) / 10);
            }
        }
    }

    public void unregister() {
        resolver.unregisterContentObserver(this);
    }
}
