/*
 * Base loading screen that CustomDialogView embeds while course files download. The dialog hands
 * itself in through setContext, then setStyle copies style fields and calls initView, which looks
 * up child views by id; any of them may be absent, so each use is null-checked. The reload button
 * calls back into the dialog's refreshDownLoad. The download callbacks are empty here for
 * subclasses to fill, except error, which turns an error code into a message plus a failure image
 * or animation. release drops the activity reference.
 */
package cn.renvalio.commonlib.view.openmini;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.download.ModelError;
import cn.renvalio.commonlib.utils.mainh5.H5Manager;
import cn.renvalio.downloader.constants.DownloadErrorCode;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BaseClassLoadingView extends LinearLayout implements CustomDialogView.OnCustomDialogDownloadListener {
    public static long MAX_PROGRESS = 100;
    protected Activity mActivity;
    protected View mLayoutBg;
    protected String mBackgroundString;
    protected boolean isShowProgress;
    protected OpenMiniAppEntity.StyleBean openMiniStyle;
    protected TextView mHemaDownLoadTvProgress;
    protected TextView mLoadStateTv;
    protected View mRefreshBtn;
    protected LottieAnimationView mMonkeyLottieView;
    protected LottieAnimationView mLottieAnimationBgView;
    protected String mText, type;
    protected CustomDialogView mCustomDialogView;
    protected String classType;
    /**
     * Device models that isLowDevice treats as low-end; it joins them with "-" before matching.
     */
    public static final String[] SPECIAL_LIST = new String[]{"rk3399-nextclass", "rk3368-box"};
    protected static final float MIN_SIZE_SCALLE = 1.5f;

    /**
     * With a null style the earlier field values stay and only initView runs. initView uses
     * findViewById, so the child views must already be attached when this is called.
     */
    public void setStyle(String type, OpenMiniAppEntity.StyleBean styleBean) {
        this.type = type;
        this.openMiniStyle = styleBean;
        if (this.openMiniStyle != null) {
            this.mBackgroundString = styleBean.getLoadingBackgroundColor();
            this.isShowProgress = styleBean.isShowProgress();
            this.mText = styleBean.getLoadingTitle();
            classType = styleBean.getClassType();
        }
        initView();
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public BaseClassLoadingView(Context context) {
        super(context);
    }

    public BaseClassLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView() {
        mLayoutBg = findViewById(R.id.layout_bg);
        mLoadStateTv = findViewById(R.id.courseware_tv);
        mRefreshBtn = findViewById(R.id.reload_img);
        mLottieAnimationBgView = findViewById(R.id.lottie_animation_bg_view);
        mMonkeyLottieView = findViewById(R.id.lottie_monkey_run_view);
        this.mHemaDownLoadTvProgress = findViewById(R.id.hema_download_tv_progress);
        if (mLottieAnimationBgView != null) {
            mLottieAnimationBgView.setRenderMode(RenderMode.HARDWARE);
        }

        if (mMonkeyLottieView != null) {
            mMonkeyLottieView.setRenderMode(RenderMode.HARDWARE);
        }

        if (mRefreshBtn != null) {
            mRefreshBtn.setOnClickListener((view) -> {
                if (mCustomDialogView != null) {
                    mCustomDialogView.refreshDownLoad();
                }
            });
        }
    }

    /**
     * state is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    protected void setRefreshBtnState(int state) {
        if (this.mRefreshBtn != null) {
            this.mRefreshBtn.setVisibility(state);
        }

    }

    public void start() {}

    @Override
    public void upDateFileState(String stateDesc) {
    }

    @Override
    public void progress(float value) {
    }
    @Override
    public void progress(float value, long currentProgress, long sum) {
    }

    @Override
    public void updateSizeSpeedTimeTv(String tips) {

    }

    /**
     * Hands the work to Utils.runOnUiThread, then sets the failure text and picture and hides the
     * progress percentage.
     */
    public void error(ModelError modelError) {
        Utils.runOnUiThread(() -> {
            setDownLoadState(modelError);
            if (this.mHemaDownLoadTvProgress != null) {
                this.mHemaDownLoadTvProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void complate(int from) {

    }

    @Override
    public void release() {
        mActivity = null;
    }

    /**
     * modelError must be non-null. Each branch sets both a message and a failure picture, and the
     * text view is updated after the picture.
     */
    protected void setDownLoadState(ModelError modelError) {
        String error;
        // ERR_DOWN_NO_NETWORK is the only code shown as a network error. ERR_NO_SPACE shows the
        // error's own message. 20004 and any unknown code get the generic download failure text.
        switch (modelError.getCode()) {
            case H5Manager.ERR_HASH:
                error = App.getAppContext().getString(R.string.file_error_check);
                setDownLoadError();
                break;
            case H5Manager.ERR_UNZIP:
                error = App.getAppContext().getString(R.string.unzip_fail_retry);
                setDownLoadError();
                break;

            case DownloadErrorCode.ERR_DOWN_NO_NETWORK:
                error = App.getAppContext().getString(R.string.network_not_con);
                setNetWorkError();
                break;
            case DownloadErrorCode.ERR_NO_SPACE:
                error = modelError.getMessage();
                setDownLoadError();
                break;
            case 20004:
            default:
                error = App.getAppContext().getString(R.string.network_download_fail_retry);
                setDownLoadError();
        }
        if (this.mLoadStateTv != null) {
            this.mLoadStateTv.setText(error);
        }

    }

    /**
     * Low devices and AutoConfig.useImg get a static drawable with visibility left as it is. Other
     * devices make the lottie view visible and play network_error.json, using images from the
     * networkerror assets folder.
     */
    protected void setNetWorkError() {
        if (this.isLowDevice() || AutoConfig.useImg) {
            if (this.mMonkeyLottieView != null) {
                this.mMonkeyLottieView.setImageResource(R.drawable.network_interruption);
            }
        } else if (this.mMonkeyLottieView != null) {
            this.mMonkeyLottieView.setVisibility(View.VISIBLE);
            this.mMonkeyLottieView.setImageAssetsFolder("networkerror");
            this.mMonkeyLottieView.setAnimation("network_error.json");
            this.mMonkeyLottieView.playAnimation();
        }
    }


    /**
     * Same split as setNetWorkError, using the download-failure drawable and the downloaderror
     * animation. It is private, so subclasses reach it only through setDownLoadState.
     */
    private void setDownLoadError() {
        if (this.isLowDevice() || AutoConfig.useImg) {
            if (this.mMonkeyLottieView != null) {
                this.mMonkeyLottieView.setImageResource(R.drawable.download_fail);
            }
        } else if (this.mMonkeyLottieView != null) {
            this.mMonkeyLottieView.setVisibility(View.VISIBLE);
            this.mMonkeyLottieView.setImageAssetsFolder("downloaderror");
            this.mMonkeyLottieView.setAnimation("downloaderror.json");
            this.mMonkeyLottieView.playAnimation();
        }

    }

    /**
     * True below Android 8.0 (API 26), or when the device model is a substring of
     * "rk3399-nextclass-rk3368-box". Because this is a substring test, a model such as "rk3368"
     * also matches.
     */
    protected boolean isLowDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || TextUtils.join("-", SPECIAL_LIST).contains(Utils.getSystemModel());
    }

    /**
     * Stores the owning dialog, not a Context; the reload button later calls refreshDownLoad on
     * it.
     */
    public void setContext(CustomDialogView customDialogView) {
        this.mCustomDialogView = customDialogView;
    }

    /**
     * Created lazily on first use and reused by later calls.
     */
    private DecimalFormat df;

    /**
     * Rounds half up to two decimals, e.g. 33.3333f gives "33.33" and 7 gives "7.00". The decimal
     * separator follows the default locale.
     */
    protected String formatProgress(float val) {
        if (df == null) {
            df = new DecimalFormat("0.00");
        }
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(val);
    }
}
