/*
 * Plays one video file, named by the VIDEO_PATH_KEY extra, in a CustomVideoView with a
 * MediaController attached. The OK button finishes with RESULT_OK and returns the VIDEO_INDEX_KEY
 * value it was launched with, so the caller can pick that video. The back button closes without
 * setting a result. Playback starts in onStart and pauses in onPause.
 */
package cn.renvalio.commonlib.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;

import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.view.CustomVideoView;
import cn.renvalio.lib.album.R;
import cn.renvalio.lib.utils.ExtKt;

public class BrowseVideoActivity extends BaseActivity {

	public final static String VIDEO_PATH_KEY = "video_path_kay";
	public final static String VIDEO_INDEX_KEY = "video_index_kay";
	private CustomVideoView videoView;
	private int videoIndex;
	private View mStatusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mApplicationStoppedUnexpectedly) {
			return;
		}
		setContentView(R.layout.activity_browse_video);
		// Defaults to -1 when the extra is absent; VideoActivity treats a returned -1 as no
		// selection.
		videoIndex  = getIntent().getIntExtra(VIDEO_INDEX_KEY, -1);
		initView();
		playVideo();

		ExtKt.fullScreen(this);
	}

	@Override
	protected void setStatuBarColor() {
		// Gives the placeholder view the status bar's height and shows it, which reserves that
		// space at the top of the layout.
		ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
		layoutParams.height = ExtKt.getStatusBarHeight(BrowseVideoActivity.this);
		mStatusBar.setVisibility(View.VISIBLE);
	}

	private void initView() {
		videoView = findViewById(R.id.browse_videoview);
		mStatusBar = findViewById(R.id.ps_status_bar);

		TextView centerText = findViewById(R.id.center_text);
		findViewById(R.id.left_image_btn).setOnClickListener(view -> finish());
		findViewById(R.id.ok_button).setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.putExtra(VIDEO_INDEX_KEY, videoIndex);
			setResult(RESULT_OK, intent);
			finish();
		});
		centerText.setText(R.string.video_preview);
	}

	private void playVideo() {
		String videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
		MediaController mc = new MediaController(this);
		mc.setMediaPlayer(videoView);
		videoView.setMediaController(mc);
		videoView.setVideoPath("file:///" + videoPath);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The view stays null when onCreate returned early after an unexpected stop, so each
		// lifecycle hook checks it before use.
		if (this.videoView != null) {
			this.videoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.videoView != null) {
			this.videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.destroyDrawingCache();
		}
	}
}
