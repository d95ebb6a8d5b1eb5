/*
 * Exercises media.compoundVideoToAlbum end to end. A local HTTP server serves ffmpeg-made fixtures
 * from a temp folder, the RpcHarness sends the calls, and an EventBus subscriber records each
 * progress value. The output is checked in DCIM with ffprobe for its streams and duration, against
 * the media scanner's saved paths, and by the temp workspace being left empty. The downloading
 * cases share one method and run in sequence: busy, success with and without a QR clip, download
 * failure, mix failure, cancel. Parameter, workspace and permission errors are in a second test.
 * setUp builds the harness, server and subscription for each test; tearDown removes them and
 * cancels any running job.
 */
package cn.renvalio.lib.album;

import static cn.renvalio.lib.album.MediaFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;


import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.utils.FileUtil;
import cn.renvalio.commonlib.model.messageevent.RenvaLioPlanetTastMessageEvent;

import localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J14 over the bridge: media.compoundVideoToAlbum downloads a video, two audios and a QR clip from the local
 * server, mixes them with ffmpeg into DCIM and reports progress; busy, cancel and the error codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompoundVideoTest {
    /**
     * Static so makeMedia builds the fixtures once for the class and both tests share them.
     */
    private static File media;
    /**
     * A concurrent list, so the subscriber can append while the test thread reads.
     */
    private final List<Double> progress = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private RpcHarness h;
    private Application app;

    @BeforeClass
    public static void makeMedia() throws Exception {
        media = Files.createTempDirectory("media").toFile();
        // 3 s of test-pattern video with a sine audio track; -shortest cuts the endless sine to
        // the video's 3 s.
        MediaFixtures.ffmpeg(new File(media, "video.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15",
                "-f", "lavfi", "-i", "sine=f=300", "-t", "3", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
        // Two 1 s tones make up the audio list the job mixes in.
        MediaFixtures.ffmpeg(new File(media, "a0.mp3"), "-f", "lavfi", "-i", "sine=f=440", "-t", "1");
        MediaFixtures.ffmpeg(new File(media, "a1.mp3"), "-f", "lavfi", "-i", "sine=f=880", "-t", "1");
        // A 1 s white clip used as the QR clip; it is appended to the video, hence the 3.5 to 4.6
        // s bound below.
        MediaFixtures.ffmpeg(new File(media, "qr.mp4"), "-f", "lavfi", "-i", "color=c=white:size=160x120:rate=15", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        // Bytes that are not audio, for the mix-failure case.
        Files.write(new File(media, "bad.mp3").toPath(), "not a sound".getBytes());
    }

    @Before
    public void setUp() {
        h = new RpcHarness();
        app = h.app;
        // Makes sure the parent of the job's temp folder exists before any call.
        new File(Constants.FilePath.COMPOUND_VIDEO_TEMP).getParentFile().mkdirs();
        MediaFixtures.setUpDownloader(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = LocalServer.start(0);
        // /media/<name> returns the file of that name from the fixture folder; unknown names get
        // 404 with an empty body, which the missing.mp4 case relies on.
        server.handle("/media/*", r -> {
            File f = new File(media, r.path.substring("/media/".length()));
            return f.exists() ? new LocalServer.Reply(200, "application/octet-stream", Files.readAllBytes(f.toPath()))
                    : new LocalServer.Reply(404, "text/plain", new byte[0]);
        });
        // Registered so progress events reach onProgress; tearDown unregisters it before the next
        // test registers a new instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stops a job still running, such as the cancelled one or one left by a failed assertion.
        CompoundVideoManager.getInstance().cancelCompoundVideoToAlbum();
        server.stop();
    }

    @Subscribe
    public void onProgress(RenvaLioPlanetTastMessageEvent event) throws Exception {
        // Every progress event must carry this endpoint; the value under message.progress is
        // recorded.
        assertEquals("/media/compoundVideo/progress", event.getJsonObject().getString("endpoint"));
        progress.add(event.getJsonObject().getJSONObject("message").getDouble("progress"));
    }

    private String url(String name) {
        return server.baseUrl() + "/media/" + name;
    }

    private void call(int id, String method, String params) {
        h.call(id, method, params);
    }

    private String compoundParams(String qr) {
        // Without a QR clip the QRCodeUrl key is left out entirely, e.g. compoundParams(null)
        // gives videoUrl, coordinate [1,"1500"] and the a0 and a1 URLs; the coordinate mixes a
        // number and a numeric string.
        return "{\"videoUrl\":\"" + url("video.mp4") + "\"," + (qr == null ? "" : "\"QRCodeUrl\":\"" + url(qr) + "\",")
                + "\"coordinate\":[1,\"1500\"],\"audioUrlArray\":[\"" + url("a0.mp3") + "\",\"" + url("a1.mp3") + "\"]}";
    }

    private JSONObject reply(int id, long timeoutMs) throws Exception {
        return h.reply(id, timeoutMs);
    }

    private JSONObject find(int id) {
        return h.find(id);
    }

    private static String probe(File f) throws Exception {
        // Asks ffprobe for each stream's codec_type and the format's duration in compact form;
        // stderr is merged so errors appear in assertion messages.
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "compact", f.getAbsolutePath()).redirectErrorStream(true).start();
        // The output is read before waitFor so the process cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    private File[] results() {
        // Only files ending in renvalio.mp4 count; listFiles gives null when DCIM is missing,
        // which becomes an empty array.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .listFiles((d, n) -> n.endsWith("renvalio.mp4"));
        return files == null ? new File[0] : files;
    }

    /** One method for every downloading case: FileDownloader's singletons outlive a test's application. */
    @Test
    public void compoundsIntoDcimRejectsASecondCallWhileBusyCancelsAndReportsFailures() throws Exception {
        call(1, "media.compoundVideoToAlbum", compoundParams("qr.mp4"));
        // The first job is downloading: a second call is turned away and must not harm it.
        call(2, "media.compoundVideoToAlbum", compoundParams("qr.mp4"));
        // find reads without waiting, so the busy reply (-32013) must be sent during the call
        // itself.
        JSONObject busy = find(2);
        assertNotNull(busy);
        assertEquals(-32013, busy.getJSONObject("result").getInt("code"));

        // Up to 60 s for the downloads and the ffmpeg mix.
        JSONObject done = reply(1, 60000);
        assertNotNull("no reply to the first call", done);
        assertTrue(done.toString(), done.getJSONObject("result").getBoolean("isSuccess"));
        File[] out = results();
        assertEquals(1, out.length);
        String probe = probe(out[0]);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        // The regex keeps the number after duration=, e.g. "format|duration=4.066667" gives
        // 4.066667; (?s) lets . cross the newlines between lines.
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertTrue(probe, seconds > 3.5 && seconds < 4.6); // 3 s of video plus the 1 s QR clip
        // The saved file must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out[0].getAbsolutePath()));
        // Downloads bring it to 7 %, the mix on, the end to 100 %.
        assertTrue(progress.toString(), progress.contains(0.07) && progress.contains(0.99));
        assertEquals(1.0, progress.get(progress.size() - 1), 0.0001);
        // The workspace is cleaned up after the job.
        File[] left = new File(Constants.FilePath.COMPOUND_VIDEO_TEMP).listFiles();
        // A null listing, with the folder gone, counts as empty.
        assertEquals(0, left == null ? 0 : left.length);

        // Without a QR clip the mixed video alone is saved.
        call(5, "media.compoundVideoToAlbum", compoundParams(null));
        assertTrue(String.valueOf(find(5)), reply(5, 60000).getJSONObject("result").getBoolean("isSuccess"));
        // The first result stays in DCIM, so each job writes a file of its own and the count
        // reaches two.
        assertEquals(2, results().length);

        call(6, "media.compoundVideoToAlbum", "{\"videoUrl\":\"" + url("missing.mp4") + "\"}");
        JSONObject failed = reply(6, 30000);
        // missing.mp4 gets a 404 from the server and must end in -32027; optInt gives 0 when code
        // is absent, and the message shows the whole reply.
        assertEquals(String.valueOf(failed), -32027, failed.getJSONObject("result").optInt("code"));
        // An audio that is no audio makes the mix fail.
        call(7, "media.compoundVideoToAlbum", "{\"videoUrl\":\"" + url("video.mp4") + "\",\"coordinate\":[1],\"audioUrlArray\":[\"" + url("bad.mp3") + "\"]}");
        // One coordinate and one audio URL, but that audio is the non-audio file, so -32052 comes
        // from the mix.
        assertEquals(-32052, reply(7, 60000).getJSONObject("result").getInt("code"));

        // Cancel: the cancel call gets null, the job never replies.
        call(3, "media.compoundVideoToAlbum", compoundParams("qr.mp4"));
        // Sent right after call 3 starts, while it is still downloading.
        call(4, "media.cancelCompoundVideoToAlbum", "{}");
        assertTrue(find(4).isNull("result"));
        // await returning false means no reply for call 3 appeared within 3 s.
        assertFalse(await(() -> find(3) != null, 3000));
    }

    @Test
    public void paramsAndPermissionErrors() throws Exception {
        call(1, "media.compoundVideoToAlbum", "{\"coordinate\":[1],\"audioUrlArray\":[\"" + url("a0.mp3") + "\"]}");
        // No videoUrl gives -32033.
        assertEquals(-32033, reply(1, 1000).getJSONObject("result").getInt("code"));
        call(2, "media.compoundVideoToAlbum", "{\"videoUrl\":\"" + url("video.mp4") + "\",\"coordinate\":[1,2],\"audioUrlArray\":[\"" + url("a0.mp3") + "\"]}");
        // Two coordinates against one audio URL also gives -32033.
        assertEquals(-32033, reply(2, 1000).getJSONObject("result").getInt("code"));
        call(3, "media.compoundVideoToAlbum", "{\"videoUrl\":\"" + url("video.mp4") + "\",\"coordinate\":[true],\"audioUrlArray\":[\"" + url("a0.mp3") + "\"]}");
        // A boolean coordinate gives -32030; a number where an audio URL belongs gives -32029.
        assertEquals(-32030, reply(3, 1000).getJSONObject("result").getInt("code"));
        call(4, "media.compoundVideoToAlbum", "{\"videoUrl\":\"" + url("video.mp4") + "\",\"coordinate\":[1],\"audioUrlArray\":[7]}");
        assertEquals(-32029, reply(4, 1000).getJSONObject("result").getInt("code"));
        // The job's list can't be written (a file holds the temp folder's place): -32028 is the one reply.
        File temp = new File(Constants.FilePath.COMPOUND_VIDEO_TEMP);
        // Deletes the workspace folder and puts a plain file at its path.
        FileUtil.deleteFile(temp);
        assertTrue(temp.createNewFile());
        call(6, "media.compoundVideoToAlbum", compoundParams(null));
        assertEquals(-32028, reply(6, 1000).getJSONObject("result").getInt("code"));
        // Exactly one message with id 6 was sent, so the failure is not followed by a second
        // reply.
        assertEquals(1, h.sent.stream().filter(o -> o.optInt("id") == 6).count());
        // Frees the path again for later jobs.
        assertTrue(temp.delete());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(5, "media.compoundVideoToAlbum", compoundParams("qr.mp4"));
        // Write permission denied gives -1.
        assertEquals(-1, reply(5, 1000).getJSONObject("result").getInt("code"));
    }
}
