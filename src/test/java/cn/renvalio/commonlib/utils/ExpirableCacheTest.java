/*
 * Checks the static expiring cache. Plain reads leave an entry in place, reads asked to remove it
 * take it out, and a null put replaces the value. Entries vanish once their lifetime has passed on
 * Robolectric's shadow clock.
 */
package cn.renvalio.commonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpirableCacheTest {

    @Test
    public void readKeepsTheValueUnlessAskedToRemoveIt() {
        ExpirableCache.put("token", 42);
        assertEquals(42, (int) ExpirableCache.get("token", false));
        assertEquals(42, ExpirableCache.get("token"));
        // With true the value is returned and the entry removed, so the following reads find
        // nothing.
        Integer taken = ExpirableCache.get("token", true);
        assertEquals(42, (int) taken);
        assertNull(ExpirableCache.get("token"));
        assertFalse(ExpirableCache.containsKey("token"));

        ExpirableCache.put("url", "a://b");
        assertEquals("a://b", ExpirableCache.getString("url", true));
        assertNull(ExpirableCache.getString("url", true));
        // put is plain: a null replaces what the key held
        ExpirableCache.put("scheme_url", "parked");
        ExpirableCache.put("scheme_url", null);
        assertNull(ExpirableCache.get("scheme_url", true));
    }

    @Test
    public void entriesExpireAfterTheirLifetime() {
        ExpirableCache.put("old", "x");
        // One second short of the lifetime "old" is still there; "young" is put now, so it is only
        // 1000 ms old when "old" reaches its full lifetime.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ExpirableCache.DEFAULT_EXPIRE_MS - 1000));
        assertTrue(ExpirableCache.containsKey("old"));
        ExpirableCache.put("young", "y");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        // Exactly DEFAULT_EXPIRE_MS has now passed since "old" was put, and that already counts as
        // expired, while "young" stays.
        assertFalse(ExpirableCache.containsKey("old"));
        assertNull(ExpirableCache.get("old", true));
        assertEquals("y", ExpirableCache.get("young"));
    }
}
