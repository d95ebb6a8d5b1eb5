/*
 * Robolectric tests of the app's boot. One test checks that the manifest's Application installs
 * its HTTP interceptor, router services and WorkManager once privacy consent is given, and that
 * the gray fetch reaches a local server. The other checks the order of the InitHelper hooks and
 * how main-process-only hooks are filtered. A LocalServer serves the gray data for the whole
 * class, and system properties point the host setting at it.
 */
package cn.renvalio.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenmerel.chinese.ZenmeRelChineseApp;

import cn.renvalio.commonlib.gray.GrayUtils;
import cn.renvalio.commonlib.http.HHInterceptor;
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil;
import cn.renvalio.gray.GrayManager;
import cn.renvalio.init.InitHelper;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.router.services.LogService;
import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** J1: the Application of the manifest boots with its hooks, HTTP chain and gray switches from the local server. */
@RunWith(RobolectricTestRunner.class)
public class InstallAllTest {
    /**
     * Shared by both tests: started in servers and stopped in stop.
     */
    private static LocalServer server;
    /**
     * Records each hook call by name, so the tests can assert the order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Because onlyInMain is true, it should log only when InstallAll is told it runs in the main
     * process, and its mainExit logs too.
     */
    private final InitHelper mainOnly = new InitHelper() {
        @Override public void onCreate(Context context) { calls.add("main.onCreate"); }
        @Override public void init(Context context) { calls.add("main.init"); }
        @Override public void mainExit() { calls.add("main.exit"); }
        @Override public boolean onlyInMain() { return true; }
    };
    /**
     * Keeps the default onlyInMain and overrides no mainExit, so it logs in both runs and adds
     * nothing on exit.
     */
    private final InitHelper everywhere = new InitHelper() {
        @Override public void onCreate(Context context) { calls.add("all.onCreate"); }
        @Override public void init(Context context) { calls.add("all.init"); }
    };

    @BeforeClass
    public static void servers() {
        server = LocalServer.start(0);
        // The switch the first test waits for: startSwitch set to true under app.
        server.data("gray.json", "{\"app\":[{\"name\":\"startSwitch\",\"value\":true}]}");
        // Sends the app's configured host to the local server, so the gray fetch lands there.
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
    }

    @AfterClass
    public static void stop() {
        // Cleared so later test classes in the same JVM see no redirect.
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        server.stop();
    }

    @After
    public void tearDown() {
        // The hooks go into a static list; removing them keeps them out of other tests.
        InitHelper.interfaces.remove(mainOnly);
        InitHelper.interfaces.remove(everywhere);
    }

    @Test
    public void theAppBootsWithItsHooksChainAndSwitches() throws Exception {
        ZenmeRelChineseApp app = (ZenmeRelChineseApp) RuntimeEnvironment.getApplication();
        // Checked before consent, because the interceptor is installed while the Application
        // starts.
        assertTrue(HttpClient.getInstance().getOkHttpClient().interceptors().stream().anyMatch(it -> it instanceof HHInterceptor));
        PrivacyPolicyUtil.agree();
        app.initSDK();
        // Looking up the path must return a LogService implementation.
        assertTrue(ARouter.getInstance().build("/log/service").navigation() instanceof LogService);
        assertTrue(androidx.work.WorkManager.isInitialized());

        // the app's gray fetch (run once per process at boot, as here, with no callback) reaches the local
        // server through the host setting, and its switches apply
        GrayUtils.update(null);
        // Polls up to 300 times, idling the main looper and sleeping 20 ms each time, so it waits
        // about 6 s at most before the assert fails.
        for (int i = 0; i < 300 && !GrayManager.INSTANCE.canUse("startSwitch", false); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(GrayManager.INSTANCE.canUse("startSwitch", false));
        // A non-empty list shows the switch came from a request to the server, not from the false
        // default.
        assertFalse(server.received("*/versions/info").isEmpty());
    }

    @Test
    public void hooksRunInListOrderAndMainOnlyHooksSkipOtherProcesses() {
        Context app = RuntimeEnvironment.getApplication();
        InitHelper.interfaces.add(mainOnly);
        InitHelper.interfaces.add(everywhere);
        // false means not the main process, so only everywhere's hooks run, and this run calls no
        // mainExit.
        InstallAll.onCreate(app, false);
        InstallAll.install(app, false);
        assertEquals(Arrays.asList("all.onCreate", "all.init"), calls);
        calls.clear();
        // With true both hooks run in the order they were added, phase by phase: every onCreate,
        // then every init, then the exit hook.
        InstallAll.onCreate(app, true);
        InstallAll.install(app, true);
        InstallAll.mainExit();
        assertEquals(Arrays.asList("main.onCreate", "all.onCreate", "main.init", "all.init", "main.exit"), calls);
    }
}
