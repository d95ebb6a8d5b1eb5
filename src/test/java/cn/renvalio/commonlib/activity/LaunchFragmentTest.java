/*
 * Robolectric test of the splash fragment flow. A subclass records the type passed to
 * goMainActivity and then finishes, and a host activity records the flag passed to launchFinish.
 * The package check is pointed at a closed local port through two system properties. The check
 * therefore fails, and the test checks that the splash still ends, tells its host and is removed.
 */
package cn.renvalio.commonlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.utils.ExpirableCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J28: a caller's LaunchFragment checks the H5 package, goes on to the main screen and tells its LaunchFinish host. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFragmentTest {

    /**
     * finished stays null until launchFinish is called, so a null value shows the host was never
     * told.
     */
    public static class Host extends FragmentActivity implements LaunchFinish {
        Boolean finished;

        @Override
        public void launchFinish(boolean isH5Updated) {
            finished = isH5Updated;
        }
    }

    /**
     * Records the type, then calls finish(). The test expects that to call the host's launchFinish
     * and remove the fragment.
     */
    public static class Splash extends LaunchFragment {
        String went;

        @Override
        public void goMainActivity(String type) {
            went = type;
            finish();
        }
    }

    @Test
    public void theH5CheckEndsTheSplashAndTellsTheHost() throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Splash splash = new Splash();
        // commitNow attaches the fragment synchronously, so its views exist for the check that
        // follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash).commitNow();
        assertTrue(splash.getDownLoadTv() != null);

        // the package server does not answer (a closed local port): the check fails at once and the splash goes on
        System.setProperty("config.key.holder", "*");
        System.setProperty("config.value.holder", "http://127.0.0.1:1");
        try {
            splash.checkH5UpdateByGrayId(false);
            // Waits up to 15 seconds. Each pass advances the main looper by 300 ms so delayed
            // posts fire, then sleeps 50 ms so background work can progress.
            long end = System.currentTimeMillis() + 15_000;
            while (splash.went == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(50);
            }
        } finally {
            // Cleared in finally so that later tests do not inherit the dead server address.
            System.clearProperty("config.key.holder");
            System.clearProperty("config.value.holder");
        }
        shadowOf(Looper.getMainLooper()).idle();
        // On this failure path either "0" or "2" is accepted as the type.
        assertTrue(splash.went.equals("0") || splash.went.equals("2"));
        assertEquals(Boolean.FALSE, host.finished);
        // The launch also leaves a per_app_launch key in ExpirableCache.
        assertTrue(ExpirableCache.containsKey("per_app_launch"));
        assertFalse(splash.isAdded());
    }
}
