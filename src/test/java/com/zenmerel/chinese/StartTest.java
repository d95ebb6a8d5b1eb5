/*
 * Runs the launch flow from the launch intent three times in one test, with AppHost tapping the
 * named dialog button. Decline closes everything without consent. Agree records consent and
 * reaches the main screen along with its Flutter page arguments. A third launch after consent
 * skips the dialog. host.screens collects the class names of the activities reached, so it is
 * cleared before each later launch.
 */
package com.zenmerel.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;

import com.zenmerel.chinese.activity.PrivacyDialogActivity;
import com.zenmerel.chinese.activity.SparkChineseLauncher;
import com.zenmerel.chinese.activity.SparkChineseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** J1-J3: splash, privacy consent, main screen; from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * These are class names, because host.screens records names rather than activity instances.
     */
    private static final String LAUNCHER = SparkChineseLauncher.class.getName();
    private static final String PRIVACY = PrivacyDialogActivity.class.getName();
    private static final String MAIN = SparkChineseMainActivity.class.getName();

    @Test
    public void declineClosesAgreeOpensMainAndSecondRunSkipsDialog() {
        AppHost host = new AppHost().tap(Collections.singletonList("Decline"));
        host.start(host.launchIntent());
        assertEquals(Arrays.asList(LAUNCHER, PRIVACY), host.screens);
        assertTrue(host.alive().isEmpty());
        assertFalse(PrivacyPolicyUtil.isAgree());

        host.screens.clear();
        host.tap(Collections.singletonList("Agree")).start(host.launchIntent());
        assertEquals(Arrays.asList(LAUNCHER, PRIVACY, MAIN), host.screens);
        assertTrue(PrivacyPolicyUtil.isAgree());
        SparkChineseMainActivity main = host.find(SparkChineseMainActivity.class);
        // Only the main activity may stay alive; the launcher and the dialog must both have
        // finished.
        assertEquals(Collections.singletonList(main), host.alive());
        Bundle page = main.getHHFragment().getArguments();
        assertEquals("/", page.getString("url"));
        Map<?, ?> args = (Map<?, ?>) page.getSerializable("url_param");
        // The root page "/" must receive these keys in url_param. containsAll allows extra keys,
        // but targetClass must be absent.
        assertTrue(args.keySet().containsAll(Arrays.asList("deviceId", "channelId", "token", "userId", "seLocale", "timezone")));
        assertFalse(args.containsKey("targetClass"));

        // Finishing the main activity and settling ends the session, so the third launch starts
        // again from the launcher instead of reusing a live activity.
        main.finish();
        host.settle();
        host.screens.clear();
        host.start(host.launchIntent());
        assertEquals(Arrays.asList(LAUNCHER, MAIN), host.screens);
        assertNotNull(host.find(SparkChineseMainActivity.class));
        host.find(SparkChineseMainActivity.class).finish();
        host.settle();
    }
}
