/*
 * Lets the user page through images, pick or unpick them, and return the picks to the caller. The
 * input lists arrive through ExpirableCache under keys passed as extras. In preview mode the
 * selected list is also the paged list; otherwise the paged list comes from the "data_list" entry
 * and paging starts at "img_position". mSelectedDataList holds picks in order, and the checkbox,
 * the 1-based order label and the limit check all read it. myOnBack stores it back in the cache
 * under a fresh key and finishes with RESULT_OK, tagged "ok" from the confirm button and "update"
 * from back.
 */
package cn.renvalio.commonlib.album;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.common.ITransKey;
import cn.renvalio.commonlib.loggerUtils.LoggerUtil;
import cn.renvalio.commonlib.photoview.PhotoView;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.lib.album.AlbumUtils;
import cn.renvalio.lib.album.R;
import cn.renvalio.lib.utils.ExtKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowseActivity extends BaseActivity implements ITransKey {
    private static final String TAG = "PhotoBrowseActivity";

    private List<String> mSelectedDataList = new ArrayList<>();
    private List<String> mDataList = new ArrayList<>();

    private TextView mImageIndexTv;

    private ImageView mCheckBox;
    private int currentIndex = 0;
    private View mTitleLayout, mBottomLayout, mStatusBar;

    public static final String STR_FALSE = "false";
    /**
     * Together with mCurrentCount, caps picks at mRemainCount - mCurrentCount; e.g. photoRemain 9
     * and photoCount 3 allow 6 picks.
     */
    private int mRemainCount = 0;
    private int mCurrentCount = 0;
    private String sendBtnText;
    private int fromId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mApplicationStoppedUnexpectedly) {
			return;
		}
		setContentView(R.layout.activity_photo_browse);

		mRemainCount = getIntent().getIntExtra("photoRemain", 0);
		mCurrentCount = getIntent().getIntExtra("photoCount", 0);
		sendBtnText = getIntent().getStringExtra("sendText");
		boolean isPreview = getIntent().getBooleanExtra("isPreview", false);
		fromId = getIntent().getIntExtra("from_id", 0);

		String datakey = getIntent().getStringExtra("selected_img_data");

		// Preview mode closes the screen when the key is missing or the list is empty, since there
		// is nothing to page through.
		if (isPreview) {
			if (datakey == null) {
				finish();
				return;
			}

			try {
				mSelectedDataList.clear();
				// A missing or mistyped cache entry throws here; it is logged and the screen closes.
				mSelectedDataList.addAll((List<String>) ExpirableCache.get(datakey, true));

				mDataList.clear();
				mDataList.addAll(mSelectedDataList);

				if (mDataList.isEmpty()) {
					finish();
					return;
				}
			} catch (Exception e) {
				DLog.e(TAG, e.getMessage());
				LoggerUtil.logError(TAG, "Exception1", e.getMessage());
				finish();
				return;
			}
		} else {
			// In browse mode a load failure is only logged, and the screen still opens with
			// whatever lists were filled. currentIndex stays 0 unless both cache reads succeeded.
			mSelectedDataList.clear();
			try {
				if (datakey != null) mSelectedDataList.addAll((List<String>) ExpirableCache.get(datakey, true));
				mDataList.clear();
				mDataList.addAll((List<String>) ExpirableCache.get("data_list", true));

				currentIndex = getIntent().getIntExtra("img_position", 0);
			} catch (Exception e) {
				DLog.e(TAG, e.getMessage());
				LoggerUtil.logError(TAG, "Exception2", e.getMessage());
			}
		}

		initView();
		ExtKt.fullScreen(this);
	}

	@Override
	protected void setStatuBarColor() {
		ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
		layoutParams.height = ExtKt.getStatusBarHeight(PhotoBrowseActivity.this);
		mStatusBar.setVisibility(View.VISIBLE);
	}

	protected void initView() {
		mTitleLayout = findViewById(R.id.title_bar);
		mBottomLayout = findViewById(R.id.bottom_layout);

		final ImageView back = findViewById(R.id.backBtn);
		mImageIndexTv = findViewById(R.id.image_index);
		mStatusBar = findViewById(R.id.ps_status_bar);

		back.setOnClickListener(v -> myOnBack("update"));

		final ViewPager viewPager = findViewById(R.id.view_pager);
		// The adapter keeps a reference to mDataList itself, so it pages over exactly the list
		// loaded above.
		AlbumPagerAdapter adapter = new AlbumPagerAdapter(mDataList);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Syncs the checkbox and label with the new page: a selected image shows its
				// 1-based place among the picks, so the third pick shows 3.
				if (mSelectedDataList.contains(mDataList.get(position))) {
					AlbumUtils.setChecked(mCheckBox, "true");
					int pos = getSelectedDataInList(mDataList.get(position)) + 1;
					mImageIndexTv.setText(App.getAppContext().getString(R.string.pic_the_one, pos));
					mImageIndexTv.setVisibility(View.VISIBLE);
				} else {
					AlbumUtils.setChecked(mCheckBox, "false");
					mImageIndexTv.setVisibility(View.GONE);
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Assigned after the listener is registered but before setCurrentItem below, which can
		// fire onPageSelected; that listener reads mCheckBox, so it must already be set.
		mCheckBox = findViewById(R.id.checkbox);
		mCheckBox.setOnClickListener((v) -> {
			// Guards an empty data list, where currentIndex 0 is out of range, by resetting the
			// checkbox.
			if (currentIndex < 0 || currentIndex >= mDataList.size()) {
				AlbumUtils.setChecked(mCheckBox, "false");
				mImageIndexTv.setVisibility(View.GONE);
				return;
			}

			final String imgPath = mDataList.get(currentIndex);

			// A checked box means the current image is selected, so a tap removes it; a tap on an
			// unchecked box adds the image unless the cap is reached.
			if (AlbumUtils.isChecked(mCheckBox)) {
				if (removePath(imgPath)) {
					AlbumUtils.setChecked(mCheckBox, "false");
					mImageIndexTv.setVisibility(View.GONE);
				}
			} else {
				// With 9 remaining and 3 current, the seventh add finds size 6 >= 6 and only shows
				// the limit toast.
				if (mSelectedDataList.size() >= mRemainCount - mCurrentCount) {
					Utils.toast(App.getAppContext().getString(R.string.share_max, mRemainCount - mCurrentCount));
					return;
				}

				if (!mSelectedDataList.contains(imgPath)) {
					mSelectedDataList.add(imgPath);
					AlbumUtils.setChecked(mCheckBox, "true");
					int pos = getSelectedDataInList(imgPath) + 1;
					mImageIndexTv.setText(App.getAppContext().getString(R.string.pic_the_one, pos));
					mImageIndexTv.setVisibility(View.VISIBLE);
				}
			}
		});

		Button okBtn = findViewById(R.id.ok_button);
		// An empty or missing "sendText" extra keeps the button's layout label.
		if (!TextUtils.isEmpty(sendBtnText)) {
			okBtn.setText(sendBtnText);
		}
		okBtn.setOnClickListener((v) -> {
			// With nothing selected, FROM_IM_SEND takes the current page, if there is one, as the pick
			// and confirms. Every other caller must select an image first.
			if (!mSelectedDataList.isEmpty()) {
				myOnBack("ok");
			}else if (fromId == AlbumUtils.FROM_IM_SEND && currentIndex < mDataList.size()) {
				String path = mDataList.get(currentIndex);
				mSelectedDataList.add(path);
				AlbumUtils.setChecked(mCheckBox, "true");
				myOnBack("ok");
			}else {
				Utils.toast(App.getAppContext().getString(R.string.check_pic_please));
			}
		});

		// setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so page 0's
		// checkbox state is set here by hand; other start pages rely on the listener.
		if (currentIndex == 0) {
			if (mDataList.isEmpty()) {
				return;
			}
			if (mSelectedDataList.contains(mDataList.get(currentIndex))) {
				AlbumUtils.setChecked(mCheckBox, "true");
				int pos = getSelectedDataInList(mDataList.get(currentIndex)) + 1;
				mImageIndexTv.setText(App.getAppContext().getString(R.string.pic_the_one, pos));
				mImageIndexTv.setVisibility(View.VISIBLE);
			} else {
				AlbumUtils.setChecked(mCheckBox, "false");
				mImageIndexTv.setVisibility(View.GONE);
			}
		} else {
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through myOnBack("update"), so the caller gets the current picks even without
		// a confirm; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myOnBack("update");
			return true;
		}
		return false;
	}

	public void myOnBack(String backType) {
		Intent activityData = new Intent();
		activityData.putExtra("img_position", -1);
		activityData.putExtra("func", backType);

		// Each result goes under a new unique key, which the caller reads back from ExpirableCache
		// through the "selected_img_data" extra.
		String selectDataKey  = Utils.getUniqueId() + "";
		ExpirableCache.put(selectDataKey, mSelectedDataList);
		activityData.putExtra("selected_img_data", selectDataKey);

		setResult(RESULT_OK, activityData);

		finish();
	}

	private boolean removePath(String path) {
		// Returns true only when the path was among the picks, and the checkbox is cleared only
		// then.
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		if (mSelectedDataList.contains(path)) {
			removeOneData(mSelectedDataList, path);
			return true;
		}
		return false;
	}

	private void removeOneData(List<String> datas, String path) {
		// Removes only the first equal entry, calling equals on each stored path.
		for (int i = 0; i < datas.size(); i++) {
			String tmpPath = datas.get(i);
			if (tmpPath.equals(path)) {
				datas.remove(i);
				return;
			}
		}
	}

	private void toggleTitleLayout() {
		// Tapping a photo hides or shows the title and bottom bars together, going by the title
		// bar's visibility.
		if (mTitleLayout.getVisibility() == View.VISIBLE) {
			mTitleLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the 0-based position of path among the picks, or -1 if absent; callers add 1 to show
	 * pick order.
	 */
	private int getSelectedDataInList(String path) {
		for (int i = 0; i < mSelectedDataList.size(); i++) {
			String data = mSelectedDataList.get(i);
			if (data.equals(path)) {
				return i;
			}
		}

		return -1;
	}

	class AlbumPagerAdapter extends PagerAdapter {
		private final List<String> dataList;

		public AlbumPagerAdapter(List<String> list) {
			this.dataList = list;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@NonNull
		@Override
		public View instantiateItem(@NonNull ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setPadding(2, 0, 2, 0);
			String path = dataList.get(position);
			// Bounds are read before the prefix is added, since BitmapFactory.decodeFile takes a
			// plain file path.
			int[] size = getImageWidthAndHeight(path);
			if (!path.startsWith("http://") && !path.startsWith("https://")) {
			    path = "file:///" + path;
            }
            int w, h;
			// Images within the App.appWidth by App.appHeight bounds load at their own size,
			// larger ones at those bounds, and those over three times either bound at 0.4 scale.
			// With bounds of 1080x1920, a 4000x3000 image exceeds 3240 wide and loads at
			// 1600x1200, while a 2000x1500 image loads at 1080x1920.
			if (size[0] > App.appWidth || size[1] > App.appHeight) {
                if (size[0] > App.appWidth * 3 || size[1] > App.appHeight * 3) {
				    // 超过3倍，缩小到0.4倍
                    w = (int) (size[0] * 0.4);
                    h = (int) (size[1] * 0.4);
                } else {
                    w = App.appWidth;
                    h = App.appHeight;
                }
            } else {
                w = size[0];
                h = size[1];
            }
            Glide.with(PhotoBrowseActivity.this).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(w, h)
                    .into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			photoView.setOnPhotoTapListener((view, x, y) -> toggleTitleLayout());
			return photoView;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Each page's key object is its View, which isViewFromObject compares by identity, so
			// removal casts the key back to a View.
			container.removeView((View) object);
		}
	}

	/**
	 * 得到位图宽高
	 */
	public static int[] getImageWidthAndHeight(String path) {
		// inJustDecodeBounds reads only the image header, so no pixel memory is allocated; when
		// decoding fails, BitmapFactory reports both sizes as -1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int originalHeight = opts.outHeight;
		int originalWidth = opts.outWidth;

		return new int[]{originalWidth, originalHeight};
	}
}
