/*
 * Runs the package pre-download and the main H5 update against a LocalServer under a plain
 * Application. setUp points the host setting at the server, sends the shared HttpClient through
 * SwitchHostLocalInterceptor and prepares the downloader; tearDown undoes the properties, the
 * injector and the server. preDownload() turns the callback-based request into a blocking call
 * that returns the error or null, and publish() uploads a one-page zip as a package version. The
 * tests check unpacking and version folders, cleanup after failure, and the order of the main
 * update's listener calls.
 */
package com.zenmerel.chinese.utils.manager;

import static cn.renvalio.commonlib.utils.download.DownLoadManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.renvalio.base.model.ErrorModel;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.model.PerAppModel;
import cn.renvalio.commonlib.utils.PackageManager;
import cn.renvalio.commonlib.utils.download.DownLoadManagerTest;
import cn.renvalio.commonlib.utils.download.ModelError;
import cn.renvalio.commonlib.utils.mainh5.H5Manager;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** J19: the launcher's pre-downloads and the H5 update against the local PKM replacement, through the host setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreDownloadManagerTest {
    private LocalServer server;

    @Before
    public void setUp() {
        // A server is started on a free port before every test and stopped in tearDown.
        server = LocalServer.start(0);
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
        HttpClient.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor()).build());
        DownLoadManagerTest.setUpDownloader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
        // This drops the getProperty override installed by the main-update test so that it does
        // not reach later tests.
        Injector.setDefault(null);
        server.stop();
    }

    /**
     * The callback receives null on success and a ModelError on failure. Null is stored as "ok" so
     * the list becomes non-empty either way, and await blocks until it does. The lambda returns
     * Unit because the callback is a Kotlin function type.
     */
    private ModelError preDownload(String id) throws InterruptedException {
        List<Object> result = Collections.synchronizedList(new ArrayList<>());
        PreDownloadManager.requestPKMAndDownloadZip(id, e -> {
            result.add(e == null ? "ok" : e);
            return kotlin.Unit.INSTANCE;
        });
        await(() -> !result.isEmpty());
        // Only the first callback value counts; anything that is not a ModelError yields null.
        return result.get(0) instanceof ModelError ? (ModelError) result.get(0) : null;
    }

    /**
     * Builds an in-memory zip holding one index.html with the given text and POSTs it to the
     * server's publish endpoint with packageId and version. The hash parameter is added only when
     * it is non-null. The response is closed at once, because only the package stored on the
     * server matters.
     */
    private void publish(String id, String version, String hash, String page) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
        }
        String url = server.baseUrl() + "/v1/qa/package/publish?packageId=" + id + "&version=" + version + (hash == null ? "" : "&hash=" + hash);
        new OkHttpClient().newCall(new Request.Builder().url(url).post(RequestBody.create(out.toByteArray(), MediaType.get("application/zip"))).build()).execute().close();
    }

    @Test
    public void launcherPackagesAreDownloadedOnceAndUnpacked() throws Exception {
        // Null means success. Version 1.0.0 is the one the server already offers, and its page
        // text names both the id and that version.
        assertNull(preDownload("sc-mce-ai-ui"));
        File page = new File(Constants.FilePath.H5_FOLDER + "sc-mce-ai-ui/1.0.0/index.html");
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("sc-mce-ai-ui 1.0.0"));
        // The package path is the version folder followed by File.separator.
        assertEquals(page.getParentFile().getAbsolutePath() + File.separator, PackageManager.getInstance().getH5PackagePath("sc-mce-ai-ui"));
        // The zip request count is kept so that the next run, with the same version, can be shown
        // to make no new zip request.
        int zipRequests = server.received("*/package/zip/*").size();
        assertTrue(zipRequests > 0);

        assertNull(preDownload("sc-mce-ai-ui"));
        assertEquals("same version: nothing downloaded", zipRequests, server.received("*/package/zip/*").size());

        // After 1.1.0 is published, the next pre-download moves the package path to the new
        // version folder. deleteOldH5File then removes the 1.0.0 folder and leaves the 1.1.0 page
        // in place.
        publish("sc-mce-ai-ui", "1.1.0", null, "new");
        assertNull(preDownload("sc-mce-ai-ui"));
        assertTrue(PackageManager.getInstance().getH5PackagePath("sc-mce-ai-ui").endsWith("1.1.0" + File.separator));
        PackageManager.getInstance().deleteOldH5File();
        assertFalse(page.getParentFile().exists());
        assertTrue(new File(Constants.FilePath.H5_FOLDER + "sc-mce-ai-ui/1.1.0/index.html").isFile());
    }

    @Test
    public void aWrongHashOrAMissingPackageLeavesNothing() throws Exception {
        // The declared hash does not match the zip, so the download must fail with ERR_HASH and
        // leave neither the version folder nor its ".tmp" sibling on disk.
        publish("bad-pkg", "2.0", "0123456789abcdef0123456789abcdef", "x");
        ModelError error = preDownload("bad-pkg");
        assertEquals(H5Manager.ERR_HASH, error.getCode());
        assertFalse(new File(Constants.FilePath.H5_FOLDER + "bad-pkg/2.0").exists());
        assertFalse(new File(Constants.FilePath.H5_FOLDER + "bad-pkg/2.0.tmp").exists());

        // A package that was never published fails at the package lookup, with ERR_PKM.
        assertEquals(H5Manager.ERR_PKM, preDownload("no-such-pkg").getCode());
    }

    @Test
    public void mainPackageUpdateReportsProgressAndSuccessOrFail() throws Exception {
        // The override answers getProperty("packageId") with "main-ui" and returns the default for
        // any other key, so the main update fetches the package published next.
        Injector.setDefault(new Injector() {
            @Override
            public String getProperty(String key, String def) {
                return "packageId".equals(key) ? "main-ui" : def;
            }
        });
        publish("main-ui", "3.2.1", null, "main");
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // updateState is ignored; the other callbacks are recorded in order so that the start, the
        // progress and the final outcome can be checked.
        H5Manager.H5UpdateListener listener = new H5Manager.H5UpdateListener() {
            public void start() { calls.add("start"); }
            public void updateState(String message) { }
            public void progress(String tip, int percent) { calls.add("progress"); }
            public void success(String type, PerAppModel statModel) { calls.add("success " + type); }
            public void fail(ErrorModel errorModel, PerAppModel statModel) { calls.add("fail " + errorModel.getCode()); }
        };
        H5Manager.getInstance().checkH5Update(4, true, listener);
        await(() -> calls.stream().anyMatch(c -> c.startsWith("success") || c.startsWith("fail")));
        assertEquals("start", calls.get(0));
        // "success 1" follows a download of a new version. calls.toString() is the failure
        // message, so a failure shows the whole sequence.
        assertTrue(calls.toString(), calls.contains("progress") && calls.contains("success 1"));
        assertEquals("3.2.1", H5Manager.getInstance().getH5Version());
        // The main H5 path is the H5 folder plus the version and a separator, with no package-id
        // folder, unlike the per-package paths above.
        assertEquals(Constants.FilePath.H5_FOLDER + "3.2.1" + File.separator, PackageManager.getInstance().getMainH5Path());

        calls.clear();
        H5Manager.getInstance().checkH5Update(4, true, listener);
        await(() -> calls.size() >= 2);
        // A repeat check with the same version reports "success 0" right after start, with no
        // progress call in between.
        assertEquals("success 0", calls.get(1));

        // Publishing 1.0.0 after 3.2.1 shows that versions are compared by order, not merely
        // checked for a difference.
        publish("main-ui", "1.0.0", null, "older");
        calls.clear();
        H5Manager.getInstance().checkH5Update(4, true, listener);
        await(() -> calls.size() >= 2);
        assertEquals("an older one on the server changes nothing", "success 0", calls.get(1));
        assertEquals("3.2.1", H5Manager.getInstance().getH5Version());
    }
}
