/*
 * Runs a full activity start under Robolectric. A subclass of the base main activity hands out a
 * launch fragment whose single start component sets a flag from a background thread, and it
 * records the launch event map in a static field. The test builds the activity, then idles the
 * main looper and sleeps in turn until the event arrives or ten seconds pass. It then checks the
 * component's flag, the update-type and gray-switch entries in the event, and that the launch
 * fragment is removed afterwards.
 */
package cn.renvalio.commonlib.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.activity.BaseMainActivity;
import cn.renvalio.commonlib.startup.component.ComponentStartUpListener;
import cn.renvalio.commonlib.startup.fragment.BaseLaunchFragment;
import cn.renvalio.commonlib.utils.Envi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.Vector;

/** J28: a caller's BaseMainActivity and BaseLaunchFragment run the start components and report their merged state. */
@RunWith(RobolectricTestRunner.class)
public class BaseMainStartUpTest {
    /**
     * Static so the activity instance Robolectric builds can hand the map to the test; it is reset
     * to null before the run so the wait loop only sees a fresh report.
     */
    static Map<String, ?> launchEvent;

    public static class Launch extends BaseLaunchFragment {
        @Override
        public int getLayout() {
            return R.layout.activity_launcher;
        }

        @Override
        public Vector<ComponentStartUpListener> getStartUpCompinents() {
            Vector<ComponentStartUpListener> list = new Vector<>();
            list.add(new ComponentStartUpListener("prefetch") {
                @Override
                protected void execute() {
                    // The component ends on another thread, so the start path has to wait for that
                    // background finish rather than seeing it at once.
                    new Thread(() -> {
                        dataStateMap.put("prefetch_done", true);
                        finish();
                    }).start();
                }
            });
            return list;
        }

        @Override
        public int getUpdateH5Type() {
            return 0;
        }

        @Override
        public boolean getUpdateH5IsForce() {
            return false;
        }
    }

    public static class Main extends BaseMainActivity {
        final Launch launch = new Launch();

        @Override
        public BaseLaunchFragment getLaunchFragment() {
            return launch;
        }

        @Override
        public void excelCreateAfterGraySwitch(Bundle savedInstanceState) {
        }

        @Override
        public void sendPerAppLaunchEvent(Map<String, ?> map) {
            launchEvent = map;
        }
    }

    @Test
    public void startComponentsRunAndTheirStateReachesTheLaunchEvent() throws Exception {
        Envi.sProcessGuarder = new Object();
        launchEvent = null;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        // idleFor advances the main looper's clock and runs posted tasks, while the sleep gives
        // the component's thread real time to finish; the loop needs both.
        while (launchEvent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertNotNull(launchEvent);
        assertTrue(main.launch.getStartUpFinish());
        assertEquals(true, launchEvent.get("prefetch_done"));
        // With getUpdateH5Type returning 0 above, the event is expected to report the update type
        // as "none".
        assertEquals("none", launchEvent.get("app_update_type"));
        assertTrue(launchEvent.containsKey("gray_switch_time"));
        // A final idle runs the tasks still posted to the main looper before isAdded is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the launch overlay is gone", main.launch.isAdded());
    }
}
