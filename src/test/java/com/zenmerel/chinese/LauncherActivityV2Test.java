/*
 * Starts LauncherActivityV2 directly through AppHost, twice. Before consent it must only hand off
 * to the privacy action, passing the scheme_url extra along and leaving no activity alive. After
 * PrivacyPolicyUtil.agree() it must lead to the main activity, and both launcher companions must
 * report the same start time.
 */
package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.renvalio.commonlib.activity.LauncherActivity;
import cn.renvalio.commonlib.activity.LauncherActivityV2;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;

import com.zenmerel.chinese.activity.SparkChineseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J26: LauncherActivityV2 started by itself: the privacy action before consent, else the main action. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityV2Test {
    @Test
    public void privacyActionBeforeConsentThenMainScreen() {
        AppHost host = new AppHost();
        host.start(new Intent(host.app, LauncherActivityV2.class).putExtra("scheme_url", "renvalio-ailite://toRoot"));
        // host.started holds the intents the host saw. The first one here is the privacy hand-off,
        // which is identified by its action rather than by a class.
        Intent privacy = host.started.get(0);
        assertEquals("com.zenmerel.chinese.privacy", privacy.getAction());
        assertEquals("renvalio-ailite://toRoot", privacy.getStringExtra("scheme_url"));
        assertTrue(host.alive().isEmpty());

        PrivacyPolicyUtil.agree();
        // Clearing screens leaves the next assertion seeing only the second launch.
        host.screens.clear();
        host.start(new Intent(host.app, LauncherActivityV2.class));
        assertEquals(Arrays.asList(LauncherActivityV2.class.getName(), SparkChineseMainActivity.class.getName()), host.screens);
        // one launch time for both launchers: the main screen reads the one V2 stamped
        assertTrue(LauncherActivityV2.Companion.getAppStartTime() > 0);
        assertEquals(LauncherActivityV2.Companion.getAppStartTime(), LauncherActivity.Companion.getAppStartTime());
        host.find(SparkChineseMainActivity.class).finish();
        host.settle();
    }
}
