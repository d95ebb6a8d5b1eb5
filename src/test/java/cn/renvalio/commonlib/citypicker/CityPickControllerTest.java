/*
 * Drives the country-code picker inside a plain Robolectric activity whose layout holds the three
 * views the controller finds by id: a list, a letter sidebar and a mask text. The single test
 * first points the host mapping at a stopped local server to show that a failed fetch leaves the
 * list without an adapter. It then points the mapping at a live server that records /login/c_code
 * requests. Against that server it checks the row order, the sidebar highlight on scroll, the
 * letter jump on touch and the codes handed to the pick listener.
 */
package cn.renvalio.commonlib.citypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.renvalio.commonlib.App;
import cn.renvalio.login.R;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The country-code picker over a layout with its three views, fed by the passport's /login/c_code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityPickControllerTest {
    /**
     * Assigned only partway through the test, so tearDown stops it only when it was set; a failure
     * before the start still cleans up.
     */
    private LocalServer server;

    /** Keeps the section tags the list's scrolling highlights. */
    static class RecordingSideBar extends LetterSideBar {
        /**
         * Every tag passed to setSelectedIndex, in call order; the test reads only the last entry.
         */
        final List<String> highlighted = new ArrayList<>();

        RecordingSideBar(Context context) {
            super(context);
        }

        /**
         * Records the tag and then delegates, so the sidebar still applies its selection as usual.
         */
        @Override
        public void setSelectedIndex(String word) {
            highlighted.add(word);
            super.setSelectedIndex(word);
        }
    }

    /**
     * Clears the host mapping so later tests in the same JVM are not routed to this test's server.
     */
    @After
    public void tearDown() {
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        if (server != null) server.stop();
    }

    /**
     * Each pass sleeps 20 ms so the fetch can progress on its own thread, then runs the queued
     * main-looper tasks; 50 passes allow about a second.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsHotCountriesFirstJumpsByLetterHighlightsOnScrollAndReturnsTheClickedCode() throws Exception {
        // The controller code reads this static context, so it is set before any picker is built.
        App.appContext = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView mask = new TextView(activity);
        mask.setId(R.id.id_tv_mask);
        RecordingSideBar sideBar = new RecordingSideBar(activity);
        sideBar.setId(R.id.id_ls_sidebar);
        ListView list = new ListView(activity);
        list.setId(R.id.id_lv_citys);
        // Fixed sizes leave the list room for only a few rows and give the sidebar the 540 px
        // height the touch arithmetic below depends on.
        root.addView(list, new FrameLayout.LayoutParams(300, 200));
        root.addView(sideBar, new FrameLayout.LayoutParams(40, 540));
        root.addView(mask);
        activity.setContentView(root);
        // Hosts matching *.example go to whatever base URL config.value.holder names, so the two
        // phases below change only that value.
        System.setProperty("config.key.holder", "*.example");

        // A failed request (nothing listens on the port) lists nothing and is not kept: the next picker asks again.
        LocalServer down = LocalServer.start(0);
        down.stop();
        System.setProperty("config.value.holder", down.baseUrl());
        new CityPickController(activity, root);
        idle(50);
        assertNull(list.getAdapter());

        server = LocalServer.start(0);
        System.setProperty("config.value.holder", server.baseUrl());
        CityPickController picker = new CityPickController(activity, root);
        picker.addListHeader();
        // Polls for up to 250 passes, about five seconds, and stops as soon as the adapter
        // appears.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) idle(1);
        // Exactly one request reached the live server for this picker.
        assertEquals(1, server.received("/login/c_code").size());
        // The header added by addListHeader makes the list wrap the CityAdapter in a
        // HeaderViewListAdapter, so the real adapter must be unwrapped.
        CityAdapter adapter = (CityAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 19 listed countries plus 4 hot rows at the top; list positions below therefore add 1 for
        // the header and 4 for the hot rows.
        assertEquals(19 + 4, adapter.getCount());
        String hot = activity.getString(R.string.re_men);
        // The first four rows carry the hot tag, and the fifth, Australia, starts the alphabetical
        // rows with no tag.
        String[] firstRows = {"Canada", "China", "Singapore", "United States", "Australia"};
        for (int i = 0; i < firstRows.length; i++) {
            assertEquals(firstRows[i], adapter.getItem(i).getCountryName());
            assertEquals(i < 4 ? hot : null, adapter.getItem(i).getHotTag());
        }
        // Once the fetch completes, the manager's default code is 65, the same code as the first
        // pick below.
        assertEquals(65, CityManager.getInstance().getDefaultCountryCode());

        // Scrolling to the one P row (header + 4 hot + 12 rows before it) highlights P, not the next row's S.
        list.setSelection(1 + 4 + 12);
        idle(2);
        // 17 = 1 header + 4 hot + 12 rows, so the P row is the first visible one.
        assertEquals(17, list.getFirstVisiblePosition());
        assertEquals("P", sideBar.highlighted.get(sideBar.highlighted.size() - 1));

        // Touching S on the sidebar (labels: hot, A..Z) jumps to the S section.
        sideBar.layout(0, 0, 40, 540);
        sideBar.draw(new Canvas());
        // 27 labels (hot plus A..Z) share 540 px at 20 px each; S has label index 19, so y = 19.5
        // * 20 = 390, the middle of its band.
        float y = (19 + 0.5f) * 540 / 27;
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        idle(2);
        // 1 + 4 + 13 = 18: the S section starts right after the single P row at 17.
        assertEquals(1 + 4 + 13, list.getFirstVisiblePosition());
        assertEquals("S", mask.getText().toString());

        List<Integer> picked = new ArrayList<>();
        picker.setOnCityPickerListener(picked::add);
        // Position 0 is the header and must not reach the listener; positions 3 and 5 are adapter
        // rows 2 (Singapore) and 4 (Australia), giving 65 then 61.
        list.performItemClick(null, 0, 0); // the header row
        list.performItemClick(null, 1 + 2, 3);
        list.performItemClick(null, 1 + 4, 5);
        assertEquals(List.of(65, 61), picked);
        assertTrue(hot.contains(activity.getString(cn.renvalio.commonlib.R.string.hot)));
    }
}
