package cn.renvalio.commonlib.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J22: enqueueWork posts its notification once the delay has passed; cancelWork stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkManagerHelperTest {
    private NotificationManager notifications;

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    /** Lets the main looper and WorkManager's threads run until the condition holds (or 10 s pass). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    @Test
    public void delayedWorkPostsItsNotificationAndCancelledWorkNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android names the main process after the package; Robolectric leaves it null, and WorkManager
        // then runs nothing in "a secondary process".
        app.getApplicationInfo().processName = app.getPackageName();
        // Robolectric keeps statics between tests: drop a WorkManager (and helper) bound to an earlier app.
        for (String field : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, field, null);
        }
        ReflectionHelpers.setStaticField(WorkManagerHelper.class, "INSTANCE", null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        WorkManagerHelper helper = WorkManagerHelper.getInstance(WorkManager.getInstance(app));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // WorkManager measures the delay by the wall clock, so the test waits the real second.
        helper.enqueueWork("lesson-2", 1, "{\"title\":\"t\",\"content\":\"c\"}");
        helper.cancelWork("lesson-2");
        helper.enqueueWork("lesson-2", 600, "{\"title\":\"t\",\"content\":\"c\"}"); // again, before the cancel is seen
        helper.enqueueWork("lesson-1", 1, "{\"title\":\"Class soon\",\"content\":\"Your lesson starts in 5 minutes\"}");
        assertEquals(List.of("lesson-2", "lesson-1"), helper.getPendingWork());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted().isEmpty());

        settle(() -> !posted().isEmpty() && helper.getPendingWork().size() < 2);
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Class soon", shadowOf(n).getContentTitle().toString());
        assertEquals("Your lesson starts in 5 minutes", shadowOf(n).getContentText().toString());
        assertEquals("the cancelled work leaves the new one's tag", List.of("lesson-2"), helper.getPendingWork());
        helper.cancelWork("lesson-2");
        assertTrue(helper.getPendingWork().isEmpty());
    }
}
