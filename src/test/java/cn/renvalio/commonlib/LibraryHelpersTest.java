/*
 * Robolectric tests that drive several library helpers through real Android framework calls and
 * check what each one does. The helpers covered are a brightness settings observer that posts RPC
 * events to the default EventBus, a clickable span that opens a detail screen, a progress dialog
 * that drops queued updates after dismiss, status bar flags set one after another, image copying
 * when a temp folder cannot be made, and an exact device model check. Main-thread work is run by
 * idling the paused main looper. Only the brightness test registers this instance on the bus, and
 * it reads the posted payloads from a list.
 */
package cn.renvalio.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import cn.renvalio.commonlib.activity.CommonPrivacyDetailActivity;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;
import cn.renvalio.commonlib.observer.BrightnessObserver;
import cn.renvalio.commonlib.utils.DeviceUtil;
import cn.renvalio.commonlib.utils.SpUtils;
import cn.renvalio.commonlib.utils.StatusBarUtil;
import cn.renvalio.commonlib.utils.StreamUtil;
import cn.renvalio.commonlib.view.LoginClickableSpan;
import cn.renvalio.commonlib.view.SaveVideoProgressDialog;
import cn.renvalio.storage.StorageModule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J27: the library helpers do what their callers ask. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
    /**
     * Holds the JSON payload of every RpcMsgParamsEvent delivered while this instance is
     * registered on the default bus.
     */
    private final List<JSONObject> events = new ArrayList<>();

    /**
     * EventBus finds this method by its annotation and parameter type. With the default posting
     * thread mode, an event posted while the main looper idles is added before idle() returns.
     */
    @Subscribe
    public void onEvent(RpcMsgParamsEvent event) {
        events.add(event.getJsonObject());
    }

    /**
     * Runs all tasks queued on the paused main looper. Posts from the observer's handler and the
     * dialog happen here, before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brightnessObserverReportsLevelsAndRemembersAutoModeTurnedOff() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Auto mode is set before the observer is built, so the switch to manual further down is a
        // change away from automatic.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // The observer's callbacks go to a main-looper handler, so nothing is reported until
        // idle() runs.
        BrightnessObserver observer = new BrightnessObserver(new Handler(Looper.getMainLooper()));
        EventBus.getDefault().register(this);
        try {
            // One brightness write leads to exactly one event on the /screen/brightness endpoint,
            // with 128 reported as 0.5.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
            idle();
            assertEquals(1, events.size());
            assertEquals("/screen/brightness", events.get(0).getString("endpoint"));
            assertEquals(0.5, events.get(0).getJSONObject("message").getDouble("brightness"), 1e-6);

            // Turning auto mode off is remembered in SpUtils under the
            // app_close_brightness_auto_mode key, which is read back below.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            idle();
            assertEquals(true, SpUtils.pre().get("app_close_brightness_auto_mode", false));

            // After unregister, a further brightness change posts nothing, so the count stays at
            // one.
            observer.unregister();
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 60);
            idle();
            assertEquals(1, events.size());
        } finally {
            // Unregisters in finally so that a failed assertion does not leave this instance
            // subscribed to the process-wide default bus.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void privacyLinkOpensTheDetailPage() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(new ContextThemeWrapper(activity, android.R.style.Theme)); // a themed view
        SpannableString s = new SpannableString("《Privacy Policy》");
        LoginClickableSpan span = new LoginClickableSpan("https://h5.example/privacy");
        s.setSpan(span, 0, s.length(), 0);
        text.setText(s);
        // The view's context only wraps the activity, yet the started intent is read from the
        // activity's own shadow.
        span.onClick(text);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonPrivacyDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://h5.example/privacy", intent.getStringExtra("extra_url"));
        // A span built without a url starts nothing when clicked.
        new LoginClickableSpan().onClick(text);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void progressQueuedBeforeDismissIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dismiss callback is empty; only the percent text is checked.
        SaveVideoProgressDialog dialog = new SaveVideoProgressDialog(activity, () -> { });
        dialog.show();
        // The text changes only after the looper runs, so the update is queued rather than applied
        // at once.
        dialog.setProgress(42);
        idle();
        TextView percent = dialog.findViewById(R.id.text_percent);
        assertEquals("42", percent.getText().toString());
        // The 80 update is queued, then the dialog is dismissed before the looper runs, so the
        // text stays at 42.
        dialog.setProgress(80);
        dialog.dismiss();
        idle();
        assertEquals("42", percent.getText().toString());
    }

    @Test
    public void aWhiteBarOverATranslucentOneKeepsTheContentUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The order matters: a white bar set after the translucent call must add the light status
        // bar flag and keep layout-fullscreen, so content still draws under the bar.
        StatusBarUtil.setTranslucentStatus(activity);
        StatusBarUtil.setStatusBarColorByString(activity, "#FFFFFF");
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void originCopiesAnswerWhenNoTempFileCanBeMade() throws Exception {
        File cache = StorageModule.getContext().getCacheDir();
        assertTrue(new File(cache, "temp").createNewFile()); // a file where the temp folder goes
        File image = new File(cache, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x8 JPEG gives a real, non-empty image file to copy.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AtomicReference<String[]> copied = new AtomicReference<>();
        // The copy reports its result array through the callback from another thread. The
        // AtomicReference makes that result visible to this thread.
        StreamUtil.copyOriginImages(new String[]{image.getPath()}, copied::set);
        // Polls up to 250 times at 20 ms each, about 5 seconds, before asserting.
        for (int i = 0; i < 250 && copied.get() == null; i++) Thread.sleep(20);
        assertTrue(new File(copied.get()[0]).length() > 0);
    }

    @Test
    public void surfaceViewModelsMatchExactly() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB of total memory. It stays fixed so that only the model changes between
        // the two checks.
        info.totalMem = 4L << 30;
        shadowOf(am).setMemoryInfo(info);
        ShadowBuild.setModel("STK-AL00");
        assertTrue(DeviceUtil.isNeedSetSurfaceView());
        // A model that differs only in its last character is not matched.
        ShadowBuild.setModel("STK-AL01");
        assertFalse(DeviceUtil.isNeedSetSurfaceView());
    }
}
