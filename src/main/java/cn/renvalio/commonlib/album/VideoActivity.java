/*
 * Shows the device's videos in a four-column grid and returns the chosen video to the caller.
 * Videos load in pages of 60 as the user scrolls to the bottom. A pick comes either from the grid
 * selection and OK button or from BrowseVideoActivity, whose returned index is looked up in the
 * adapter's full list. When the cached "isIMCheckVideo" flag is set, checkVideo applies duration
 * and size limits first. finishVideoActivity attaches a thumbnail path to each picked item and
 * hands the list back through ExpirableCache under the "albumvideo" extra.
 */
package cn.renvalio.commonlib.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.dialog.VideoConfirmDialog;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.commonlib.utils.ImageUtil;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.kotlin.TaskUtils;
import cn.renvalio.entity.LocalMedia;
import cn.renvalio.lib.album.R;
import cn.renvalio.lib.album.Util;
import cn.renvalio.lib.album.VideoAdapter;
import cn.renvalio.lib.album.VideoDao;
import cn.renvalio.lib.utils.ExtKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity {

	/**
	 * Computed once when the class loads, and ends with a separator so that file names can be
	 * appended.
	 */
	public static final String IM_THUMBNAILS_PATH = App.appContext.getExternalFilesDir("im_thumbnails").getAbsolutePath() + File.separator;

	private VideoAdapter adapter;

	private final int pageSize = 60;
	private int pageNum = 0;
	private boolean isIMCheckVideo = false;
	private boolean isLoadOver = false;
	private View mStatusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mApplicationStoppedUnexpectedly) {
			return;
		}
		setContentView(R.layout.activity_video);

		// The flag is read only when present, so without it the limits are skipped.
		if (ExpirableCache.get("isIMCheckVideo") != null) {
			isIMCheckVideo = (boolean) ExpirableCache.get("isIMCheckVideo", true);
		}

		initView();

		loadImageList();

		ExtKt.fullScreen(this);
	}

	@Override
	protected void setStatuBarColor() {
		ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
		layoutParams.height = ExtKt.getStatusBarHeight(VideoActivity.this);
		mStatusBar.setVisibility(View.VISIBLE);
	}

	private void initView() {
		TextView centerText = findViewById(R.id.center_text);
		centerText.setText(getString(R.string.check_video_title));

		mStatusBar = findViewById(R.id.ps_status_bar);
		TextView okBtn = findViewById(R.id.ok_button);

		findViewById(R.id.backBtn).setOnClickListener(view -> finish());
		RecyclerView gridView = findViewById(R.id.video_gv);
		adapter = new VideoAdapter();
		gridView.setLayoutManager(new GridLayoutManager(this, 4));
		gridView.setAdapter(adapter);
		gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// Fires on each scroll event while the list cannot move further down; isLoadOver
				// stops further loads after the last page.
				if (!recyclerView.canScrollVertically(1)) {// 1表示判断是否能向下滑动
					loadImageList();
				}
			}
		});

		// Opens the preview for a result; the position sent as VIDEO_INDEX_KEY comes back in
		// onActivityResult.
		adapter.setOnItemClickListener(position -> {
			LocalMedia item = adapter.getAllList().get(position);
			Intent intent = new Intent(VideoActivity.this, BrowseVideoActivity.class);
			intent.putExtra(BrowseVideoActivity.VIDEO_PATH_KEY, item.getAbsolutePath());
			intent.putExtra(BrowseVideoActivity.VIDEO_INDEX_KEY, position);
			startActivityForResult(intent,1);
		});

		// 确定
		okBtn.setOnClickListener(view -> {
			List<LocalMedia> selectVideoList = adapter.getSelectList();
			if (!selectVideoList.isEmpty()) {
				// Only the first selected video is checked, but every selected video is returned.
				if (checkVideo(selectVideoList.get(0))) {
					finishVideoActivity(selectVideoList);
				}
			} else {
				Utils.toast(App.getAppContext().getString(R.string.check_video_please));
			}
		});
	}

	private boolean checkVideo(LocalMedia video) {
		if (!isIMCheckVideo) {
			return true;
		}
		// Duration becomes whole seconds and size becomes megabytes of 1,000,000 bytes, rounded
		// up. For example, 800 ms gives 0 and is rejected, and 2,500,000 bytes gives 3.
		long videoTime = video.getDuration() / 1000;
		int videoSize = (int) Math.ceil(video.getSize() / 1000000.0f);
		VideoConfirmDialog confirmDialog = new VideoConfirmDialog(VideoActivity.this);
		DLog.i("lln", "checkVideo -- videoSize: " + videoSize + "  , videoTime  :" + videoTime);
		if (videoTime < 1) {
			confirmDialog.setContent(App.getAppContext().getString(R.string.share_no_1s));
			return false;
		}
		// The limit is compared in seconds, and its message shows minutes by dividing by 60.
		if (videoTime > AutoConfig.maxVideoUploadDuration) {
			confirmDialog.setContent(App.getAppContext().getString(R.string.share_no_allow_minites,AutoConfig.maxVideoUploadDuration/60));
			return false;
		}
		if (videoSize > AutoConfig.maxVideoUploadSize) {
			confirmDialog.setContent(App.getAppContext().getString(R.string.share_no_allow_size,AutoConfig.maxVideoUploadSizeToast));
			return false;
		}
		return true;
	}

	/**
	 * 将视频选择结果传给调用activity
	 */
	private void finishVideoActivity(List<LocalMedia> localVideoList) {
		Intent activityData = new Intent();
		for (int i = 0; i < localVideoList.size(); i++) {
			LocalMedia localMedia = localVideoList.get(i);
			String path = localMedia.getAbsolutePath();

			// Items without a path keep their existing thumbnail path.
			if (path != null && !path.equals("")) {
				String thumPath = createThumbnail(path);
				localMedia.setVideoThumbnailPath(thumPath);
			}
		}

		// The caller reads the list from ExpirableCache with this key.
		String key = Utils.getUniqueId() + "";
		ExpirableCache.put(key, localVideoList);
		activityData.putExtra("albumvideo", key);

		setResult(RESULT_OK, activityData);
		finish();
	}

	/**
	 * 创建缩略图
	 */
	private String createThumbnail(String videoPath) {
		DLog.i("lln", "createThumbnail -- path: " + videoPath);
		// The name is the text between the last "/" and the last ".mp4", matched
		// case-insensitively; e.g. "/sdcard/DCIM/Clip.MP4" gives "Clip.jpg" under
		// IM_THUMBNAILS_PATH. A path without ".mp4", or with an empty name, returns null.
		int startIndex = videoPath.lastIndexOf("/") + 1;
		int endIndex = videoPath.toLowerCase().lastIndexOf(".mp4");

		if (startIndex < 0 || endIndex < 0 || startIndex >= endIndex) {
			return null;
		}

		String videoName = videoPath.substring(startIndex, endIndex);
		String thumbFilePath = IM_THUMBNAILS_PATH + videoName + ".jpg";

		File thumbnailFile = new File(thumbFilePath);
		DLog.i("lln", "videoName -- : " + videoName + "  ,thumbnailFile.exists() :" + thumbnailFile.exists());
		// An existing thumbnail of that name is reused, not regenerated.
		if (!thumbnailFile.exists()) {
			// 创建缩略图
			Bitmap bp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bp != null) {
				ImageUtil.saveBitmapToFile(bp, thumbFilePath, 80);
			}
		}

		return thumbFilePath;
	}

	private void loadImageList() {
		if (isLoadOver) return;
		// Each callback advances pageNum, and a page shorter than 60 marks the end: 130 videos
		// load as 60, 60 and 10, while exactly 120 needs a third, empty page to set the flag. The
		// adapter update is posted to the UI thread.
		VideoDao.INSTANCE.refresh(pageNum, pageSize, VideoDao.DEFAULT_ALL_BUCKET_ID, list -> {
            pageNum++;
            if (list.size() < pageSize) {
                isLoadOver = true;
            }
            TaskUtils.runOnUiThread(() -> adapter.addAll(list));
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// -1 means the preview returned no index.
			int videoPosition = data.getIntExtra(BrowseVideoActivity.VIDEO_INDEX_KEY, -1);
			if (videoPosition != -1) {
				LocalMedia selectVideo = adapter.getAllList().get(videoPosition);
				if (checkVideo(selectVideo)) {
					List<LocalMedia> localVideoList = new ArrayList<>();
					localVideoList.add(selectVideo);
					finishVideoActivity(localVideoList);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.removeAllowPreview();
	}

}
