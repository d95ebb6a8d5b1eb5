/*
 * Robolectric tests of opening mini-apps. A web mini-app is published as a zip to a local package
 * server and opened through OpenMiniAppUtil. MiniAppActivity is then built from the intent that
 * call started, to check the loading dialog and the unpacked package. React Native mini-apps go
 * through ARouter routes to a stub loading screen. Each test starts its own local server on a free
 * port, points the downloader at the application, and stops the server afterwards.
 */
package cn.renvalio.commonlib.activity;

import static cn.renvalio.commonlib.utils.download.DownLoadManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.arouter.Routes;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.GsonUtil;
import cn.renvalio.commonlib.utils.Jumper;
import cn.renvalio.commonlib.utils.OpenMiniAppUtil;
import cn.renvalio.commonlib.utils.download.DownLoadManagerTest;
import cn.renvalio.commonlib.view.openmini.EnglishClassLoadingView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** J24: a mini-app opens in MiniAppActivity behind the English loading view while its package downloads; RN ones go to their routes. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; baseUrl() gives the address to use.
        server = LocalServer.start(0);
        // Prepares the downloader with the same helper the download manager tests use.
        DownLoadManagerTest.setUpDownloader(app);
        Envi.sProcessGuarder = new Object();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Publishes a one-file zip under the given id and version, then reads back the hash the server
     * reports for that id's latest package. It returns the zip's download url and that hash for
     * the entity JSON.
     */
    private String[] publish(String id, String version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream before toByteArray, so the zip's central
        // directory is already written.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>mini</html>".getBytes(StandardCharsets.UTF_8));
        }
        String base = server.baseUrl() + "/v1/qa/package/";
        new OkHttpClient().newCall(new Request.Builder().url(base + "publish?packageId=" + id + "&version=" + version)
                .post(RequestBody.create(out.toByteArray(), MediaType.get("application/zip"))).build()).execute().close();
        String hash = new org.json.JSONObject(new OkHttpClient().newCall(new Request.Builder().url(base + "latest?packageId=" + id).build())
                .execute().body().string()).getJSONObject("data").getString("hash");
        return new String[]{base + "zip/" + id + "/" + version + ".zip", hash};
    }

    @Test
    public void openWebviewShowsTheLoadingViewUntilThePackageIsInPlace() throws Exception {
        String[] zip = publish("mini-a", "1.0");
        // One package entry carries the published url and hash, and orientation 1 is checked on
        // the intent below.
        OpenMiniAppEntity entity = GsonUtil.parseJson("{\"domain\":\"mini.example\",\"path\":\"/index.html\",\"orientation\":1,"
                + "\"packages\":[{\"id\":\"mini-a\",\"version\":\"1.0\",\"url\":\"" + zip[0] + "\",\"hash\":\"" + zip[1] + "\"}]}", OpenMiniAppEntity.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OpenMiniAppUtil.openWebview(host, entity, null);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MiniAppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://mini.example/index.html", intent.getStringExtra("extra_url"));
        assertEquals("http://mini.example/", intent.getStringExtra("extra_scheme"));
        assertEquals(1, intent.getIntExtra("extra_activity_orientation", 0));
        assertNotNull(intent.getSerializableExtra("extra_game_key_packages"));

        // Building the activity from the started intent shows a loading dialog whose first child
        // is the English loading view.
        MiniAppActivity mini = Robolectric.buildActivity(MiniAppActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the loading dialog was shown", dialog);
        ViewGroup loading = dialog.findViewById(R.id.view_loading_layout);
        assertTrue(loading.getChildAt(0) instanceof EnglishClassLoadingView);

        // H5_FOLDER + id + "/" + version is where the package is expected to unpack.
        File folder = new File(Constants.FilePath.H5_FOLDER + "mini-a/1.0");
        // Each pass idles the main looper, so the download's completion can dismiss the dialog.
        // The wait ends once the dialog is gone.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !dialog.isShowing();
        });
        assertTrue(new File(folder, "index.html").isFile());
        assertFalse(mini.isFinishing());

        // In replace mode a screen that is closing starts nothing.
        FragmentActivity closing = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The host is already finishing before openWebview is called with replace set.
        closing.finish();
        OpenMiniAppUtil.openWebview(closing, GsonUtil.parseJson("{\"domain\":\"mini.example\",\"replace\":true}", OpenMiniAppEntity.class), null);
        assertNull(shadowOf(closing).getNextStartedActivity());
    }

    @Test
    public void reactNativeMiniAppsGoToTheirRoutes() {
        // ARouter must be initialised and the routes registered before Jumper can resolve the RN
        // route.
        ARouter.init(app);
        Routes.register();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The JSON gives a module name, a bundle path and a code. The module name comes through as
        // the open_mini_bundle_module_name extra.
        Jumper.goToMiniApp(host, "{\"moduleName\":\"Classroom\",\"path\":\"http://rn.example/index.bundle\",\"code\":\"c1\"}");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("reactnativestub.RNLoadingActivity", intent.getComponent().getClassName());
        assertEquals("Classroom", intent.getStringExtra("open_mini_bundle_module_name"));
        // Building the stub screen from that intent checks that it can start with those extras.
        View shown = Robolectric.buildActivity(reactnativestub.RNLoadingActivity.class, intent).setup().get().findViewById(android.R.id.content);
        assertNotNull(shown);
    }
}
