/*
 * Checks the preference wrapper. Typed values written in commit mode come back with their type,
 * and defaults fill keys that were never written. A named store is separate from the default one,
 * and putting null removes a key.
 */
package cn.renvalio.commonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.renvalio.storage.StorageModule;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StorageModule.setApp(app);
    }

    @Test
    public void valuesComeBackWithTheirTypeAndDefaultsFillGaps() {
        // The chained puts cover int, boolean, String, long and float, the value types
        // SharedPreferences stores.
        SpUtils.pre("wdd_generic").commitMode().put("tmp_envi", 2).put("app_active", true)
                .put("tmp_peppa_ui_url", "http://x/").put("time", 5L).put("ratio", 0.5f);
        SpUtils sp = SpUtils.pre("wdd_generic");
        assertEquals(2, (int) sp.get("tmp_envi", -1));
        assertTrue((boolean) sp.get("app_active", false));
        assertEquals("http://x/", sp.get("tmp_peppa_ui_url", ""));
        assertEquals(5L, sp.get("time", 0L));
        assertEquals(0.5f, (float) sp.get("ratio", 0f), 0f);
        // h5_update_type was never written, so the default 1 comes back.
        assertEquals(1, (int) sp.get("h5_update_type", 1));
        // committed at once, and each name is its own store
        assertEquals(2, app.getSharedPreferences("wdd_generic", Context.MODE_PRIVATE).getInt("tmp_envi", 0));
        // pre() with no name opens a different store, where app_active is absent and the default
        // false is read.
        assertFalse((boolean) SpUtils.pre().get("app_active", false));

        // Putting null removes the key, so the default -1 is returned afterwards.
        sp.commitMode().put("tmp_envi", null);
        assertEquals(-1, (int) SpUtils.pre("wdd_generic").get("tmp_envi", -1));
    }
}
