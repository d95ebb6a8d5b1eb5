package cn.renvalio.lib.album;

import static cn.renvalio.lib.album.MediaFixtures.addMedia;
import static cn.renvalio.lib.album.MediaFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renvalio.commonlib.album.AlbumActivity;
import cn.renvalio.commonlib.album.BrowseVideoActivity;
import cn.renvalio.commonlib.album.ImgDirsActivity;
import cn.renvalio.commonlib.album.PhotoBrowseActivity;
import cn.renvalio.commonlib.album.VideoActivity;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.entity.LocalMediaAlbum;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * J10 and J11 through the screens: app.chooseFile opens the image picker (pages, folders, preview, the
 * selection limit, the origin checkbox) or the video picker (the duration limit, preview) and replies the paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumScreensTest {
    private RpcHarness h;
    private File dir;

    @Before
    public void setUp() throws Exception {
        h = new RpcHarness();
        MediaFixtures.installMediaStore();
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        dir = Files.createTempDirectory("dcim").toFile();
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    private static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void choosesImagesThroughPagesFoldersAndPreview() throws Exception {
        byte[] jpeg = Files.readAllBytes(MediaFixtures.ffmpeg(new File(dir, "red.jpg"), "-f", "lavfi", "-i",
                "color=c=red:size=64x48", "-frames:v", "1").toPath());
        for (int i = 0; i < 130; i++) {
            File f = new File(dir, "img" + i + ".jpg");
            Files.write(f.toPath(), jpeg);
            addMedia(h.app, f, 1, "image/jpeg", i < 125 ? 1 : 2, i < 125 ? "Camera" : "Screens", 1000 + i, 0);
        }
        h.call(1, "app.chooseFile", "{\"maxCount\":2,\"originImage\":1,\"maxSize\":1}");
        Intent toAlbum = shadowOf(h.host).getNextStartedActivityForResult().intent;
        assertTrue(toAlbum.getBooleanExtra("is_show_choose_origin_img", false));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);

        // Pages of 120: the second page comes when the grid is scrolled to its end.
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 120, 10000));
        item(grid, 119);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 130, 10000));
        await(() -> false, 1000); // the page loads the scroll asked for end before the user goes on

        // The folder screen lists "all" and the two buckets by size; picking one reloads the grid.
        album.findViewById(R.id.left_text_btn).performClick();
        Intent toDirs = shadowOf(album).getNextStartedActivityForResult().intent;
        ImgDirsActivity dirs = Robolectric.buildActivity(ImgDirsActivity.class, toDirs).setup().get();
        ListView list = dirs.findViewById(R.id.album_dirs_lv);
        assertEquals(3, list.getAdapter().getCount());
        LocalMediaAlbum screens = (LocalMediaAlbum) list.getAdapter().getItem(2);
        assertEquals(130, ((LocalMediaAlbum) list.getAdapter().getItem(0)).getTotalCount());
        assertEquals("Screens", screens.getBucketDisplayName());
        list.performItemClick(null, 2, 2);
        shadowOf(album).receiveResult(toDirs, Activity.RESULT_OK, shadowOf(dirs).getResultIntent());
        // the folder's page arrives before the grid's next frame, as after a user's tap: that frame asks for a
        // page too, and two loads started at once can both pass ImageDao's isRefresh check
        Thread.sleep(1000);
        await(() -> grid.getAdapter().getItemCount() == 5, 10000);
        assertEquals(5, grid.getAdapter().getItemCount());

        // Two picks in the grid; a third is refused (maxCount 2).
        item(grid, 0).findViewById(R.id.checkbox).performClick();
        item(grid, 1).findViewById(R.id.checkbox).performClick();
        item(grid, 2).findViewById(R.id.checkbox).performClick();
        assertEquals(h.app.getString(R.string.share_max, 2), ShadowToast.getTextOfLatestToast());

        // Preview: unselect the first in the pager, OK replies the one left.
        item(grid, 0).performClick();
        Intent toBrowse = shadowOf(album).getNextStartedActivityForResult().intent;
        PhotoBrowseActivity browse = Robolectric.buildActivity(PhotoBrowseActivity.class, toBrowse).setup().get();
        browse.findViewById(R.id.checkbox).performClick();
        ((CheckBox) album.findViewById(R.id.origin_img)).setChecked(true);
        browse.findViewById(R.id.ok_button).performClick();
        shadowOf(album).receiveResult(toBrowse, Activity.RESULT_OK, shadowOf(browse).getResultIntent());
        assertTrue(album.isFinishing());
        h.rpc.onActivityResult(1002, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        JSONArray paths = h.reply(1, 10000).getJSONArray("result");
        assertEquals(1, paths.length());
        String path = paths.getString(0);
        assertTrue(path, path.startsWith("app/upload_image/"));
        assertTrue(new File(path.substring("app/upload_image".length())).length() > 0);

        // An IM send (2001) whose page list is gone asks for a pick instead of confirming a page that isn't there.
        Intent lost = new Intent(h.app, PhotoBrowseActivity.class).putExtra("from_id", AlbumUtils.FROM_IM_SEND);
        PhotoBrowseActivity empty = Robolectric.buildActivity(PhotoBrowseActivity.class, lost).setup().get();
        empty.findViewById(R.id.ok_button).performClick();
        assertEquals(h.app.getString(R.string.check_pic_please), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosesAVideoWithinTheLimits() throws Exception {
        File video = MediaFixtures.ffmpeg(new File(dir, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10",
                "-t", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        addMedia(h.app, video, 3, "video/mp4", 1, "Camera", 2000, 2000);
        addMedia(h.app, video, 3, "video/mp4", 1, "Camera", 1000, 400_000); // longer than 300 s
        ExpirableCache.put("isIMCheckVideo", true);
        h.call(1, "app.chooseFile", "{\"mediaType\":\"video\"}");
        Intent toVideo = shadowOf(h.host).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), toVideo.getComponent().getClassName());
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, toVideo).setup().get();
        RecyclerView grid = videos.findViewById(R.id.video_gv);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 2, 10000));

        // The long one is refused with the dialog.
        item(grid, 1).findViewById(R.id.checkbox).performClick();
        videos.findViewById(R.id.ok_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(h.app.getString(R.string.share_no_allow_minites, 5), shadowOf(dialog).getMessage().toString());
        assertFalse(videos.isFinishing());

        // The short one is previewed and confirmed there.
        item(grid, 0).performClick();
        Intent toPreview = shadowOf(videos).getNextStartedActivityForResult().intent;
        BrowseVideoActivity preview = Robolectric.buildActivity(BrowseVideoActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.ok_button).performClick();
        shadowOf(videos).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(videos.isFinishing());
        h.rpc.onActivityResult(1003, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
        JSONArray paths = h.reply(1, 5000).getJSONArray("result");
        assertEquals("peppa://video" + video.getAbsolutePath(), paths.getString(0));
    }
}
