/*
 * Reads and sets screen brightness for the app: it reads the system brightness value and the
 * device's maximum, converts between a 0–1 fraction and raw levels, and applies the result to the
 * given activity's window, not to the system setting. Applying a level first checks the system
 * brightness mode; in automatic mode it shows a dialog pointing to display settings and changes
 * nothing. notifyBrightnessByMessage packs a brightness fraction into a JSON event and posts it on
 * the default EventBus.
 */
package cn.renvalio.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.dialog.SimpleDialog;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc 屏幕亮度 util
 */
public class BrightUtil {

    /**
     * Sent as the "endpoint" field of each event built by notifyBrightnessByMessage.
     */
    private static final String ENDPOINT = "/screen/brightness";

    public static float getCurrentBrightnessPercent(Activity activity) {
        // Rounds down to one decimal: a system value of 128 with maximum 255 gives 128/255*10 ≈
        // 5.02, floored to 5, so 0.5; an unavailable value (-1) gives -0.1.
        return (float) Math.floor(getSystemBrightness(activity) / maxSystemBrightness() * 10) / 10;
    }

    public static void setAppBrightnessByPercent(Activity activity, float percent) {
        // Truncates toward zero, e.g. 0.5 * 255 = 127.5 becomes 127, which setAppBrightness maps
        // back to about 0.498.
        setAppBrightness(activity, (int) (percent * maxSystemBrightness()));
    }

    public static void setAppBrightnessByValue(Activity activity, float value) {
        setAppBrightness(activity, (int)value);
    }


    /**
     * Returns -1 both for a null activity and when the setting is missing; the activity is only
     * null-checked, and the value is read through the application context.
     */
    public static float getSystemBrightness(Activity activity) {
        if (activity != null) {
            int bright = 0;
            try {

                bright = Settings.System.getInt(App.getAppContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return -1;
            }
            return bright;
        } else {
            return -1;
        }
    }


    public static float maxSystemBrightness() {

        float maxBrightness = 255;
        try {
            Resources systemResources = Resources.getSystem();
            // getIdentifier returns 0 when the framework has no such integer, which leaves the 255
            // default; the lookup and log run on every call, so setAppBrightnessByPercent performs
            // them twice.
            int resId =  systemResources.getIdentifier("config_screenBrightnessSettingMaximum","integer","android");
            if (resId != 0){
                maxBrightness = systemResources.getInteger(resId);
            }
        }catch (Resources.NotFoundException e){
            DLog.e("bright",e.getMessage());
        }
        DLog.i("bright","maxBrightness:" + maxBrightness);
        return maxBrightness;
    }


    /**
     * 设置app亮度
     *
     * @param activity
     * @param brightness
     */
    public static void setAppBrightness(Activity activity, int brightness) {


        // 判断是否开启了自动亮度调节
        boolean isAutoBrightness = getIsAutoBrightnessMode(activity);
        DLog.i("bright", "isAutoBrightness:" + isAutoBrightness);

        // In automatic mode the requested level is dropped, and the caller has to call again once
        // the mode is manual.
        if (isAutoBrightness) {

            SimpleDialog.Builder builder = new SimpleDialog.Builder(activity);
            builder.setType(2)
                    .setTitle(activity.getString(R.string.tips))
                    .setMessage("为了投屏功能在设备间有更好的交互体验，请到设置页先关闭设备自动亮度调节功能")
                    .setNegativeButtonListener(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButtonListener(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Started for a result with request code 9997, so the activity's
                            // onActivityResult sees the return from settings; the cancel listener
                            // is empty.
                            activity.startActivityForResult(new Intent(Settings.ACTION_DISPLAY_SETTINGS), 9997);
                        }
                    })
                    .create().show();
            return;
        }


        if (activity != null) {

            // Negative levels become 0, so the window value computed below is never negative.
            if (brightness <= 0){
                brightness = 0;
            }

            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // screenBrightness is a 0–1 fraction of the device maximum, e.g. 127 / 255 ≈ 0.498,
            // and overrides brightness for this window only.
            layoutParams.screenBrightness = brightness * (1f / maxSystemBrightness());
            activity.getWindow().setAttributes(layoutParams);
        }

    }


    /**
     * 停止自动亮度调节
     */
    public static void stopAutoBrightness(Context context) {
        // Changes the system-wide mode; Settings.System.putInt needs the WRITE_SETTINGS
        // permission.
        android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 是否是自动亮度模式
     */
    public static boolean getIsAutoBrightnessMode(Context context) {
        boolean isAutoBrightness = false;
        try {
            // A missing setting reports false, which lets setAppBrightness go ahead.
            isAutoBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAutoBrightness;
    }


    public static boolean getIsManualBrightnessMode(Context context) {
        boolean isManualBrightness = false;
        try {
            // Also false when the setting is missing, so this and getIsAutoBrightnessMode can both
            // be false.
            isManualBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isManualBrightness;
    }

    /**
     * 亮度变化通知
     */
    public static void notifyBrightnessByMessage(float brightnessPercent) {
        try {
            RpcMsgParamsEvent rpcMsgParamsEvent = new RpcMsgParamsEvent();
            JSONObject jsonObject = new JSONObject();
            // Builds {"endpoint": ENDPOINT, "message": {"brightness": p}}; a NaN or infinite
            // fraction makes JSONObject.put throw, and then the exception is only logged and no
            // event is posted.
            jsonObject.put("endpoint", ENDPOINT);
            JSONObject message = new JSONObject();
            message.put("brightness", brightnessPercent);
            jsonObject.put("message", message);
            rpcMsgParamsEvent.setJsonObject(jsonObject);
            EventBus.getDefault().post(rpcMsgParamsEvent);
        } catch (JSONException e) {
            DLog.i("BrightUtil",e.getMessage());
        }
    }

}
