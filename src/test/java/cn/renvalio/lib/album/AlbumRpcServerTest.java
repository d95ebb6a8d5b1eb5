/*
 * Drives the album RPC server through an RpcHarness. Snapshots of the app screen and of a device
 * rect are written to files, and the tests decode those files from the reply paths to check their
 * sizes. app.chooseFile results are fed back through onActivityResult to check how the reply copy
 * is compressed or encoded. setUp writes a noisy 300×200 JPEG that serves as the picked image.
 * Cancelled or expired results must send no reply.
 */
package cn.renvalio.lib.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.album.AlbumActivity;
import cn.renvalio.commonlib.utils.ExpirableCache;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

/** J13 snapshots, and the rules of the image reply: compression branches, the origin checkbox, base64. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumRpcServerTest {
    /**
     * A fresh harness for each test, so pending calls and sent messages don't carry over.
     */
    private RpcHarness h;
    private File image;

    @Before
    public void setUp() throws Exception {
        h = new RpcHarness();
        // Random pixels make the JPEG hard to compress, so file size grows clearly with quality
        // and the size comparisons hold; seed 1 gives the same image on every run.
        Bitmap noise = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
        }
        // Saved at quality 100, so a recompression at 80 or 70 comes out smaller than the source.
        image = Files.createTempFile("pick", ".jpg").toFile();
        try (FileOutputStream out = new FileOutputStream(image)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Reply paths are "app/upload_image" followed by an absolute path; cutting that prefix without
     * its slash keeps the path, e.g. "app/upload_image/tmp/x.jpg" gives "/tmp/x.jpg".
     */
    private static File file(String reply) {
        assertTrue(reply, reply.startsWith("app/upload_image/"));
        return new File(reply.substring("app/upload_image".length()));
    }

    @Test
    public void snapshotsReplyTheScreenAndTheCroppedRect() throws Exception {
        // These statics set the app snapshot's size, so the decoded file must be exactly 120×90.
        App.appWidth = 120;
        App.appHeight = 90;
        h.call(1, "app.snapshot", "{}");
        Bitmap whole = BitmapFactory.decodeFile(file(h.reply(1, 1000).getString("result")).getAbsolutePath());
        assertEquals(120, whole.getWidth());
        assertEquals(90, whole.getHeight());

        // Crops x 10, y 20, width 50, height 40; the reply is an array whose first path decodes to
        // 50×40.
        h.call(2, "device.snapshot", "{\"rect\":{\"x\":10,\"y\":20,\"w\":50,\"h\":40}}");
        JSONArray crop = h.reply(2, 1000).getJSONArray("result");
        Bitmap part = BitmapFactory.decodeFile(file(crop.getString(0)).getAbsolutePath());
        assertEquals(50, part.getWidth());
        assertEquals(40, part.getHeight());
    }

    /** Replies the album result for the picked image to a chooseFile call with these params. */
    private String choose(int id, String params, boolean originChecked) throws Exception {
        // The call stays pending; the origin checkbox is set on AlbumActivity's static before the
        // result arrives, and the compression tests show the reply follows it.
        h.call(id, "app.chooseFile", params);
        AlbumActivity.setIsShowChooseOriginImg(originChecked);
        String token = "t" + id;
        // The result intent carries only a token; the path list sits in ExpirableCache under it, a
        // new token for each call.
        ExpirableCache.put(token, Collections.singletonList(image.getAbsolutePath()));
        // 1002 is the album request code; the reply is waited for up to 10 s because recompression
        // runs off the test thread.
        h.rpc.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("albumphotos", token));
        return h.reply(id, 10000).getJSONArray("result").getString(0);
    }

    @Test
    public void compressionFollowsOriginImageMaxSizeAndTheCheckbox() throws Exception {
        byte[] source = Files.readAllBytes(image.toPath());
        // originImage 2 and a maxSize above the file's size in KB: an unchanged copy.
        assertArrayEquals(source, Files.readAllBytes(file(choose(1, "{\"originImage\":2,\"maxSize\":4096}", false)).toPath()));
        // originImage 1 over maxSize: recompressed at 80; the user's "original" checkbox makes it 100.
        long at80 = file(choose(2, "{\"originImage\":1,\"maxSize\":1}", false)).length();
        long at100 = file(choose(3, "{\"originImage\":1,\"maxSize\":1}", true)).length();
        // The message shows both sizes when the order fails.
        assertTrue(at80 + " < " + at100, at80 < at100);
        // originImage 0: the upload copy, recompressed at 70.
        long at70 = file(choose(4, "{}", false)).length();
        assertTrue(at70 + " < " + at80, at70 < at80);
        // base64 carries the bytes of the file.
        String data = choose(5, "{\"acceptEncoding\":\"base64\"}", false);
        // Only the data-URL prefix is checked, not the decoded bytes.
        assertTrue(data, data.startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void aCancelledPickRepliesNothing() throws Exception {
        // A cancelled album result leaves call 1 without any reply.
        h.call(1, "app.chooseFile", "{}");
        h.rpc.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        // Results whose cached data is gone (expired) are taken like a cancel.
        ExpirableCache.remove("camera_output_path");
        // 1001 (camera, its cached output path removed), 1002 and 1003 (tokens not in the cache)
        // each return true, marking the result handled, yet send nothing.
        assertTrue(h.rpc.onActivityResult(1001, Activity.RESULT_OK, new Intent()));
        assertTrue(h.rpc.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("albumphotos", "gone")));
        assertTrue(h.rpc.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("albumvideo", "gone")));
        // Waits 300 ms; null means no message with id 1 was sent.
        assertEquals(null, h.reply(1, 300));
    }
}
