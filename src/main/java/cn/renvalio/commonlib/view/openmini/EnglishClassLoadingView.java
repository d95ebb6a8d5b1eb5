package cn.renvalio.commonlib.view.openmini;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.download.ModelError;

/**
 * The loading view of English classes (the one this app uses): the state text, the download percentage and a retry
 * button shown after an error.
 */
public class EnglishClassLoadingView extends BaseClassLoadingView {
    protected TextView mProgressTv;

    public EnglishClassLoadingView(Context context) {
        this(context, R.layout.dialog_loading_layout_english_class);
    }

    protected EnglishClassLoadingView(Context context, int layout) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this, true);
    }

    @Override
    protected void initView() {
        super.initView();
        mProgressTv = findViewById(R.id.download_progress_tv);
        if (mLoadStateTv != null && mText != null) mLoadStateTv.setText(mText);
        setRefreshBtnState(View.GONE);
    }

    @Override
    public void start() {
        setRefreshBtnState(View.GONE);
        if (mLoadStateTv != null) mLoadStateTv.setText(mText);
        progress(0);
    }

    @Override
    public void upDateFileState(String stateDesc) {
        if (mLoadStateTv != null) mLoadStateTv.setText(stateDesc);
    }

    @Override
    public void progress(float value) {
        Utils.runOnUiThread(() -> {
            if (mProgressTv != null) {
                mProgressTv.setVisibility(View.VISIBLE);
                mProgressTv.setText(formatProgress(value) + "%");
            }
        });
    }

    @Override
    public void progress(float value, long currentProgress, long sum) {
        progress(value);
    }

    @Override
    public void updateSizeSpeedTimeTv(String tips) {
        upDateFileState(tips);
    }

    @Override
    public void error(ModelError modelError) {
        super.error(modelError);
        Utils.runOnUiThread(() -> setRefreshBtnState(View.VISIBLE));
    }

    @Override
    public void complate(int from) {
        progress(MAX_PROGRESS);
    }

    /** Fits the view to its host before the download starts. */
    public void setUpView() {
        setRefreshBtnState(View.GONE);
    }

    /** Shows the progress so far (none before the download starts). */
    public void updateDownloadProgressUI() {
        progress(0);
    }
}
