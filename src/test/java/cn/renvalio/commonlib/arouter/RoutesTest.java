/*
 * Robolectric tests of the ARouter setup, run with a plain Application; before each test ARouter
 * is initialised and Routes.register() is called. One test checks that a provider path returns the
 * same LogService instance each time and that an unknown path returns null. The other adds an
 * activity route and checks the extras and flags on the intent it starts.
 */
package cn.renvalio.commonlib.arouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.renvalio.router.services.LogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoutesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ARouter.init(app);
        Routes.register();
    }

    @Test
    public void providerRoutesResolveToOneInstanceAndUnknownPathsToNull() {
        Object first = ARouter.getInstance().build("/log/service").navigation();
        assertTrue(first instanceof LogService);
        // assertSame shows the provider is created once and then reused.
        assertSame(first, ARouter.getInstance().build("/log/service").navigation());
        // An unregistered path gives null rather than throwing.
        assertNull(ARouter.getInstance().build("/no/such/service").navigation());
    }

    @Test
    public void activityRouteStartsTheActivityWithTheExtras() {
        ARouter.addRoute("/test/activity", "android.app.Activity");
        Object result = ARouter.getInstance().build("/test/activity")
                .withString("s", "v").withBoolean("b", true).withInt("i", 3).withLong("l", 4L).navigation();
        // Navigating to an activity route returns null; the result is the intent recorded on the
        // application.
        assertNull(result);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.app.Activity", started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("s"));
        assertTrue(started.getBooleanExtra("b", false));
        assertEquals(3, started.getIntExtra("i", 0));
        assertEquals(4L, started.getLongExtra("l", 0));
        // The activity is started from the application context, which has no task of its own, so
        // the intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
