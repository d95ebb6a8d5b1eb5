/*
 * Starts the manager with components made by a helper: each writes one state entry and then ends,
 * either at once or after sleeping on a thread of its own. One test starts three components with
 * different delays. It checks that the call blocks for at least the longest delay, that every
 * component reports its end, and how entries with the same key merge. The other test checks that
 * an empty batch yields an empty map.
 */
package cn.renvalio.commonlib.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.renvalio.commonlib.startup.component.ComponentStartUpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.Vector;

/** J28: startUp runs the components, waits until every one has ended and returns their merged states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStartUpManagerTest {

    /** Ends after delayMs on its own thread (at once when 0), with one state entry. */
    private static ComponentStartUpListener component(String name, long delayMs, String key, Object value) {
        return new ComponentStartUpListener(name) {
            @Override
            protected void execute() {
                // The entry is written before finish is called, so it is in place by the time the
                // manager collects the states.
                dataStateMap.put(key, value);
                if (delayMs == 0) {
                    finish();
                } else {
                    new Thread(() -> {
                        try {
                            Thread.sleep(delayMs);
                        } catch (InterruptedException ignored) {
                        }
                        finish();
                    }).start();
                }
            }
        };
    }

    @Test
    public void startUpReturnsTheMergedStatesOnceAllHaveEnded() {
        Vector<ComponentStartUpListener> list = new Vector<>();
        list.add(component("slow", 300, "shared", "slow"));
        list.add(component("quick", 0, "quick_time", 5L));
        list.add(component("last", 100, "shared", "last"));
        long start = System.currentTimeMillis();
        Map<String, Object> state = AppStartUpManager.INSTANCE.startUp(list);
        // The slowest component sleeps 300 ms, so a startUp that returned before every finish
        // would fail this bound.
        assertTrue(System.currentTimeMillis() - start >= 300);
        for (ComponentStartUpListener c : list) {
            assertTrue(c.startUpComponentEnd());
        }
        assertEquals(5L, state.get("quick_time"));
        // Both slow (300 ms) and last (100 ms) write "shared", and last ends first, yet its value
        // is expected to win. So the merge follows list order, not end order.
        assertEquals("a later component's key wins", "last", state.get("shared"));
        // The first component slept 300 ms, so its measured run time must be at least that.
        assertTrue(list.get(0).getComponentExecueDeltaTime() >= 300);
    }

    @Test
    public void anEmptyBatchReturnsAnEmptyState() {
        assertTrue(AppStartUpManager.INSTANCE.startUp(new Vector<>()).isEmpty());
    }
}
