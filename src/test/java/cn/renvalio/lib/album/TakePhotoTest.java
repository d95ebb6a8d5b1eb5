/*
 * Drives app.takePhoto end to end. After camera and storage permissions are granted, the test
 * waits for the capture intent and checks its request code, its action and a content uri under the
 * app's fileprovider authority. It then writes a small JPEG to the path the server stored in
 * ExpirableCache under "camera_output_path". Sending RESULT_OK back through onActivityResult must
 * produce a reply whose first result path names a non-empty file.
 */
package cn.renvalio.lib.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.renvalio.commonlib.utils.ExpirableCache;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** J12 with the app's own Application: app.takePhoto starts the camera with a FileProvider uri and replies the photo. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {
    @Test
    public void takePhotoStartsTheCameraAndRepliesThePhoto() throws Exception {
        RpcHarness h = new RpcHarness();
        shadowOf(h.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h.call(1, "app.takePhoto", "{}");
        // peek leaves the intent queued, so the get on the next line still returns it.
        MediaFixtures.await(() -> shadowOf(h.host).peekNextStartedActivityForResult() != null, 3000);
        ShadowActivity.IntentForResult camera = shadowOf(h.host).getNextStartedActivityForResult();
        assertEquals(1001, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals(h.app.getPackageName() + ".fileprovider", out.getAuthority());

        // The camera app writes the photo where it was told.
        File photo = new File((String) ExpirableCache.get("camera_output_path"));
        // The cached file name and the last uri segment must match, which ties the provider uri to
        // the file this test writes.
        assertEquals(photo.getName(), out.getLastPathSegment());
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The empty Intent carries no data, so the photo can only be found through the cached
        // path.
        h.rpc.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        JSONArray paths = h.reply(1, 10000).getJSONArray("result");
        String path = paths.getString(0);
        // Stripping the "app/upload_image" prefix gives the local file:
        // "app/upload_image/data/x.jpg" becomes "/data/x.jpg", and that file must hold bytes.
        assertTrue(path, path.startsWith("app/upload_image/") && new File(path.substring("app/upload_image".length())).length() > 0);
    }
}
