/*
 * Drives the download manager against a local HTTP server. Packages are first published to it by
 * POST. A batch of three URLs, one of them never published, is then downloaded with a listener
 * that records each end and each progress call. The public static helpers setUpDownloader and
 * await bind FileDownloader's services inside Robolectric and pump the main looper until a
 * condition holds. A second test checks how DownloadFileManager derives task names from its
 * arguments, and that a zip is found once a file of that name exists.
 */
package cn.renvalio.commonlib.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.dreamtobe.filedownloader.OkHttp3Connection;
import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;
import cn.renvalio.downloader.Downloader;
import cn.renvalio.downloader.utils.DownloadFileManager;
import cn.renvalio.downloader.utils.MD5;
import cn.renvalio.storage.StorageModule;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** J19: DownLoadManager downloads files from the local PKM replacement; DownloadFileManager names and finds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownLoadManagerTest {
    /**
     * A new server for each test, started on port 0 so a free port is chosen, and stopped in
     * tearDown.
     */
    private LocalServer server;

    /**
     * FileDownloader as the App sets it up (OkHttp with the host setting), its two services bound in process. It is a
     * process-wide singleton whose callbacks stop when a second service instance is made, so a service connected by an
     * earlier test is kept; otherwise the services are bound for this Application (set up when nobody did yet).
     */
    public static void setUpDownloader(Application app) {
        StorageModule.init(app);
        Downloader.init(app);
        // A non-null app context means an earlier setup already ran in this JVM.
        boolean setUp = FileDownloadHelper.getAppContext() != null;
        if (setUp && FileDownloader.getImpl().isServiceConnected()) return;
        // Robolectric starts no services itself: each service is created directly and its binder
        // registered for its component name, so a bindService for that name receives it.
        for (Class<? extends Service> c : Arrays.asList(FileDownloadService.SeparateProcessService.class, FileDownloadService.SharedMainProcessService.class)) {
            ComponentName name = new ComponentName(app, c);
            Intent intent = new Intent().setComponent(name);
            shadowOf(app).setComponentNameAndServiceForBindService(name, Robolectric.buildService(c, intent).create().get().onBind(intent));
        }
        if (setUp) {
            // An earlier setup exists but its service is not connected: only the held context is
            // switched to this Application, keeping the earlier configuration.
            FileDownloadHelper.holdContext(app);
        } else {
            // First setup in the JVM: connections go through OkHttp with
            // SwitchHostLocalInterceptor added.
            FileDownloader.setupOnApplicationOnCreate(app)
                    .connectionCreator(new OkHttp3Connection.Creator(new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor()))).commit();
        }
    }

    /** Waits, idling the main looper, until done() holds (at most 10 s). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 500 rounds of at least 20 ms give the 10 s bound; each round runs whatever is posted to
        // the main looper before checking again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again after the loop, so a condition that never held fails the test instead of
        // passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void setUp() {
        server = LocalServer.start(0);
        setUpDownloader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String publish(String id, String version, byte[] zip) throws Exception {
        String url = server.baseUrl() + "/v1/qa/package/publish?packageId=" + id + "&version=" + version;
        // The POST uses a plain OkHttpClient straight to the server's base URL, and the response
        // is closed to release the connection.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(RequestBody.create(zip, MediaType.get("application/zip"))).build()).execute().close();
        // The download URL is built from the same id and version the package was published under.
        return server.baseUrl() + "/v1/qa/package/zip/" + id + "/" + version + ".zip";
    }

    @Test
    public void downloadsEachFileWithProgressAndReportsTheMissingOne() throws Exception {
        // b holds 200,000 bytes, far more than a, and it is the model whose progress calls are
        // asserted below.
        byte[] a = "first package".getBytes(StandardCharsets.UTF_8), b = new byte[200_000];
        Arrays.fill(b, (byte) 7);
        List<DownLodFileModel> models = new ArrayList<>();
        // The third URL names package "none", which was never published, so its download must end
        // in error.
        for (String url : new String[]{publish("a", "1.0", a), publish("b", "2.0", b), server.baseUrl() + "/v1/qa/package/zip/none/1.0.zip"}) {
            DownLodFileModel m = new DownLodFileModel();
            m.setDownloadUrl(url);
            models.add(m);
        }
        // Concurrent collections, because listener calls may arrive on download threads while the
        // test thread reads them.
        Map<String, String> ends = new ConcurrentHashMap<>();
        List<String> progressed = Collections.synchronizedList(new ArrayList<>());
        DownLoadManager.getInstance().createMultiFileDownLoadTasks(models, new DownLoadManager.FileDownLoadListener() {
            @Override
            public void success(DownLodFileModel m) {
                ends.put(m.getDownloadUrl(), "ok");
            }

            @Override
            public void progress(DownLodFileModel m, long progress, long max, float percent) {
                progressed.add(m.getDownloadUrl());
            }

            @Override
            public void error(DownLodFileModel m, int code, String msg) {
                ends.put(m.getDownloadUrl(), "error " + code);
            }
        }, "test", null);
        // Three keys means every one of the three URLs has reached success or error.
        await(() -> ends.size() == 3);

        assertEquals("ok", ends.get(models.get(0).getDownloadUrl()));
        assertEquals("ok", ends.get(models.get(1).getDownloadUrl()));
        // The unpublished package ends with the manager's ERR_DOWNLOAD code.
        assertEquals("error " + DownLoadManager.ERR_DOWNLOAD, ends.get(models.get(2).getDownloadUrl()));
        assertTrue(progressed.contains(models.get(1).getDownloadUrl()));
        // Saved in the downloader's tmp dir under the MD5 of the url.
        File saved = new File(models.get(1).getFilePath());
        assertEquals(new File(DownloadFileManager.getTmpPath(), MD5.md5(models.get(1).getDownloadUrl())), saved);
        // The bytes read back equal those published, so the whole body was saved.
        assertTrue(Arrays.equals(b, Files.readAllBytes(saved.toPath())));
        assertTrue(Arrays.equals(a, Files.readAllBytes(new File(models.get(0).getFilePath()).toPath())));
    }

    @Test
    public void taskNamesAndExistingZips() throws Exception {
        String url = "https://pkm-test.example/v1/qa/package/zip/x/3.zip";
        // A non-empty given name is used as it is.
        assertEquals("given", DownloadFileManager.getTaskName("given", "12", "3", 1, 0, url, null, false, null));
        // With no name, id 12, version 3 and the two ints 1 and 0 are joined as "12310", and the
        // url's MD5 is appended.
        assertEquals("12310" + MD5.md5(url), DownloadFileManager.getTaskName(null, "12", "3", 1, 0, url, null, false, null));
        // An empty name counts as none; a null version and the -1 values add nothing, leaving "12"
        // plus the MD5.
        assertEquals("12" + MD5.md5(url), DownloadFileManager.getTaskName("", "12", null, -1, -1, url, null, false, null));
        // With the boolean set, the result is the MD5 of id plus version, "123", and the url is
        // not used.
        assertEquals(MD5.md5("123"), DownloadFileManager.getTaskName(null, "12", "3", 1, 0, url, null, true, null));
        // Without an id but with a file name, the MD5 is taken over the url followed by "f.zip".
        assertEquals(MD5.md5(url + "f.zip"), DownloadFileManager.getTaskName(null, null, "3", 1, 0, url, "f.zip", true, null));

        DownLodFileModel model = new DownLodFileModel();
        model.setId("12");
        model.setVersion("3");
        model.setDownloadUrl(url);
        assertFalse(DownloadFileManager.isExist(model).isExist());
        // The zip path joins the target zip directory with the model's task name and ".zip";
        // createNewFile returning true also shows no file was there before, and an empty file is
        // enough for isExist.
        File zip = new File(DownloadFileManager.getTargetZipPath(), DownloadFileManager.getTaskNameByModel(model) + ".zip");
        assertTrue(zip.createNewFile());
        assertTrue(DownloadFileManager.isExist(model).isExist());
    }
}
