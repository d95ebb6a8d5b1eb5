/*
 * Full-screen dialog that hosts a course-download loading screen and passes download events on to
 * it. After setData, init inflates the layout, works out which loading view to use from the style,
 * the app id and AutoConfig, builds that view, keeps it as the download listener and shows the
 * dialog. The download side calls the update methods; some of them post to the UI thread first and
 * others call the listener directly. The back button stops the download, dismisses the dialog and
 * reports clickBack, and release passes release to the view and then drops it.
 */
package cn.renvalio.commonlib.view.openmini;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.NetworkUtil;
import cn.renvalio.commonlib.utils.PackageManager;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.download.DownLodFileModel;
import cn.renvalio.commonlib.utils.download.ModelError;

public class CustomDialogView extends Dialog {
    public static final String CLASS_TYPE_CLASS_POD = "classPod";

    public static final String CLASS_TYPE_ENGLISH = "english";//英语
    public static final String CLASS_TYPE_CHINESE = "chinese";//语文
    public static final String CLASS_TYPE_AI = "ai";
    public static final String CLASS_TYPE_MATH = "math";//数学
    public static final String CLASS_TYPE_PARENT = "PARENT";

    public static final String CLASS_TYPE_NEW_AI = "newAi";
    public static final String CLASS_TYPE_SPARK_GO = "sparkGo";//火花go
    public static final String CLASS_TYPE_JIGOU = "jigou";

    /**
     * Picks which loading view initView builds; it defaults to math and initData may overwrite it.
     */
    private String downLoadingAnimationType = CLASS_TYPE_MATH;//数学
    private final static String TAG = "CustomDialogView";
    private Context mContext;
    private String mText;
    private String type;
    private OnCustomDialogListener onCustomDialogListener;
    private ImageView backBtn;
    private OnCustomDialogDownloadListener onCustomDialogDownloadListener;
    private OpenMiniAppEntity.StyleBean openMiniStyle;
    private Activity mActivity;
    private int loadCocosType;
    private boolean isShowLottieLoading;
    /**
     * 40 seconds in milliseconds, returned by getDownTimer.
     */
    private static final int DIALOAD_DISMISS_TIME = 1000 * 40;
    private static final int DIALOAD_DISMISS_12_TIME = 1000 * 12;

    /**
     * Must be called before init, because initData and initView read these fields and
     * dismissDialog needs the activity.
     */
    public void setData(Activity activity, String type, OpenMiniAppEntity.StyleBean configEntity, int cocosType) {
        this.mActivity = activity;
        this.type = type;
        this.openMiniStyle = configEntity;
        this.loadCocosType = cocosType;
    }

    public interface OnCustomDialogListener {
        void clickBack();

        void refresh();
    }

    /**
     * Implemented by the loading views. The default countdown method lets implementers leave it
     * out.
     */
    public interface OnCustomDialogDownloadListener {

        void release();

        void start();

        void upDateFileState(String stateDesc);

        void progress(float value);

        void progress(float value, long currentProgress, long sum);

        void complate(int from);

        void error(ModelError modelError);

        void updateSizeSpeedTimeTv(String param);

        // 进入课程倒计时
        default void onInToClassCountdownOnTick(int time) {
        }
    }

    public void setOnCustomDialogListener(OnCustomDialogListener customDialogListener) {
        this.onCustomDialogListener = customDialogListener;
    }

    public CustomDialogView(Context context) {
        this(context, 0);

    }

    /**
     * A themeResId of 0 makes Dialog use its default theme. initDialog runs here because
     * requestFeature has to be called before any content view is set.
     */
    public CustomDialogView(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // In full-window modes the layout may extend past the system bars, and from API 28 also
        // into the display cutout on the short edges.
        if (AutoConfig.window_full || AutoConfig.allPageHideTitleBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }

        }


    }

    /**
     * The order matters: the content view must exist before initView looks up views, and initData
     * must choose the animation type before initView builds the matching loading view.
     */
    public void init() {
        setLayout();
        initData();
        initView();
        create();
        show();
    }

    /**
     * Later steps win. The style's classType comes first, then lottie loading forces ai. An empty
     * type becomes PARENT only when appCid is "3". A classPod AutoConfig.classType overrides that,
     * and a non-empty AutoConfig.downLoadingAnimationType overrides everything. For example, style
     * "english" with lottie loading on and no AutoConfig overrides gives "ai". A null style keeps
     * the earlier value, which starts as math.
     */
    private void initData() {
        isShowLottieLoading = false;
        if (openMiniStyle != null) {
            mText = openMiniStyle.getLoadingTitle();
            downLoadingAnimationType = openMiniStyle.getClassType();
            isShowLottieLoading = openMiniStyle.isShowLottieLoading();
            if (isShowLottieLoading) {
                downLoadingAnimationType = CLASS_TYPE_AI;
            }
        }


        if (TextUtils.isEmpty(downLoadingAnimationType)) {
            if ("3".equals(App.appCid)) {
                downLoadingAnimationType = CLASS_TYPE_PARENT;
            }
        }
        if (CLASS_TYPE_CLASS_POD.equals(AutoConfig.classType)) {
            downLoadingAnimationType = CLASS_TYPE_CLASS_POD;
        }
        if (!TextUtils.isEmpty(AutoConfig.downLoadingAnimationType)) {
            downLoadingAnimationType = AutoConfig.downLoadingAnimationType;
        }

        // A classPod screen keeps an empty title; every other type falls back to the generic
        // loading text.
        if (TextUtils.isEmpty(mText) && !CLASS_TYPE_CLASS_POD.equals(AutoConfig.classType)) {
            mText = App.getAppContext().getString(R.string.loading);
        }
    }

    private void setLayout() {
        setContentView(R.layout.dialog_openmini_download);
        //设置dialog的宽高属性
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        LinearLayout loadingLayout = findViewById(R.id.view_loading_layout);
        backBtn = findViewById(R.id.dialog_back);
        backBtn.setOnClickListener((v) -> {
            DLog.i(TAG, "Click back to build");
            backBtnClick();
        });

        // The same full-size params are used for whichever loading view is added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Any value that matches no constant, including null, falls through to the math view. The
        // jigou branch does not set onCustomDialogDownloadListener, so for that view the listener
        // keeps its earlier value.
        if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_JIGOU)) {
            backBtn.setImageResource(R.drawable.loading_back_version2);
            Jigou2ClassLoadingView classLoadingView = new Jigou2ClassLoadingView(mContext);
            classLoadingView.setStyle(this.openMiniStyle);
            loadingLayout.addView(classLoadingView, params);
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_ENGLISH)) {
            EnglishClassLoadingView classLoadingView = new EnglishClassLoadingView(mContext);
            classLoadingView.setContext(this);
            classLoadingView.setStyle(this.type, this.openMiniStyle);
            loadingLayout.addView(classLoadingView, params);
            this.onCustomDialogDownloadListener = classLoadingView;
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_AI)) {
            AIClassLoadingView classLoadingView = new AIClassLoadingView(mContext);
            classLoadingView.setContext(this);
            classLoadingView.setStyle(this.type, this.openMiniStyle);
            loadingLayout.addView(classLoadingView, params);
            this.onCustomDialogDownloadListener = classLoadingView;
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_CHINESE)) {
            ChineseClassLoadingView classLoadingView = new ChineseClassLoadingView(mContext);
            classLoadingView.setContext(this);
            classLoadingView.setStyle(this.type, this.openMiniStyle);
            loadingLayout.addView(classLoadingView, params);
            this.onCustomDialogDownloadListener = classLoadingView;
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_PARENT)) {
            ParentClassLoadingView classLoadingView = new ParentClassLoadingView(mContext);
            classLoadingView.setContext(this);
            classLoadingView.setStyle(this.type, this.openMiniStyle);
            loadingLayout.addView(classLoadingView, params);
            this.onCustomDialogDownloadListener = classLoadingView;
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_NEW_AI)) {
            NewAiLoadingView classLoadingView = new NewAiLoadingView(mContext);
            classLoadingView.setActivity(this.mActivity);
            classLoadingView.setContext(this);
            classLoadingView.setStyle(this.type, this.openMiniStyle);
            classLoadingView.updateDownloadProgressUI();
            loadingLayout.addView(classLoadingView, params);
            this.onCustomDialogDownloadListener = classLoadingView;
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_SPARK_GO)) {
            // Only sparkGo resizes the back button, to a 35dp square placed 80dp from the left and
            // 12dp from the top.
            RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(Utils.dipToPixel(35f), Utils.dipToPixel(35f));
            backBtnParams.setMargins(Utils.dipToPixel(80f), Utils.dipToPixel(12f), 0, 0);
            backBtn.setLayoutParams(backBtnParams);

            SparkGoLoadingView sparkGoLoadingView = new SparkGoLoadingView(mContext);
            sparkGoLoadingView.setActivity(this.mActivity);
            sparkGoLoadingView.setContext(this);
            sparkGoLoadingView.setStyle(this.type, this.openMiniStyle);
            sparkGoLoadingView.updateDownloadProgressUI();
            loadingLayout.addView(sparkGoLoadingView, params);
            this.onCustomDialogDownloadListener = sparkGoLoadingView;
        } else if (TextUtils.equals(this.downLoadingAnimationType, CLASS_TYPE_CLASS_POD)) {
            ClassPodLoadingView classPodLoadingView = new ClassPodLoadingView(mContext);
            classPodLoadingView.setActivity(this.mActivity);
            classPodLoadingView.setContext(this);
            classPodLoadingView.setStyle(this.type, this.openMiniStyle);
            classPodLoadingView.setUpView();
            loadingLayout.addView(classPodLoadingView, params);
            this.onCustomDialogDownloadListener = classPodLoadingView;
        } else {
            //数学
            MathClassLoadingView classLoadingView = new MathClassLoadingView(mContext);
            classLoadingView.setActivity(this.mActivity);
            classLoadingView.setContext(this);
            classLoadingView.setStyle(this.type, this.openMiniStyle);
            classLoadingView.setUpView();
            classLoadingView.updateDownloadProgressUI();
            loadingLayout.addView(classLoadingView, params);
            this.onCustomDialogDownloadListener = classLoadingView;
        }
    }

    /**
     * The download stops before the dialog closes. mActivity is cleared only after dismissDialog,
     * which needs it to be non-null in order to dismiss.
     */
    private void backBtnClick() {
        PackageManager.getInstance().stopDownLoad();
        dismissDialog();
        if (onCustomDialogListener != null) {
            onCustomDialogListener.clickBack();
        }
        mActivity = null;
        EventUtil.addEventIts("info", "loading_click_back", null, null);

    }

    /**
     * 倒计时回调
     *
     * @param time 倒计时时间 s
     */
    public void inToClassCountdownOnTick(int time) {
        if (this.onCustomDialogDownloadListener != null) {
            onCustomDialogDownloadListener.onInToClassCountdownOnTick(time);
        }
    }

    /**
     * Called by the loading view's reload button. Without a network it only shows a toast and
     * never calls refresh.
     */
    public void refreshDownLoad() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Utils.toast(App.getAppContext().getString(R.string.network_not_con));
            return;
        }
        if (onCustomDialogListener != null) {
            onCustomDialogListener.refresh();
        }
    }


    public void startDownload() {
        Utils.runOnUiThread(() -> {
            if (this.onCustomDialogDownloadListener != null) {
                this.onCustomDialogDownloadListener.start();
            }
        });
    }

    /**
     * The text is built on the caller's thread and delivered on the UI thread. Example: "20MB",
     * "1MB/s", "10s" gives courseware+"20MB, "+speed+"1MB/s,"+still_need+"10s". An empty needTime
     * appends still_need+"..." with no comma. An empty fileSize gives only the speed text and
     * ignores needTime.
     */
    public void updateSizeSpeedTimeTv(String fileSize, String speed, String needTime) {
        DLog.i(TAG, fileSize + "," + speed + "," + needTime);
        String desc;
        if (TextUtils.isEmpty(fileSize)) {
            desc = App.getAppContext().getString(R.string.speed) + speed;
        } else {
            String courseware = App.getAppContext().getString(R.string.courseware);
            String speedTxt = App.getAppContext().getString(R.string.speed);
            String needSTr = App.getAppContext().getString(R.string.still_need);

            desc = courseware + fileSize + ", " + speedTxt + speed;
            if (!TextUtils.isEmpty(needTime)) {
                desc = desc + "," + needSTr + needTime;
            } else {
                desc = desc + needSTr + "...";
            }
        }
        // The lambda needs an effectively final copy of desc.
        String finalDesc = desc;

        Utils.runOnUiThread(() -> {
            if (this.onCustomDialogDownloadListener != null) {
                this.onCustomDialogDownloadListener.updateSizeSpeedTimeTv(finalDesc);
            }
        });
    }

    /**
     * Always 40000 ms.
     */
    public int getDownTimer() {
        return DIALOAD_DISMISS_TIME;
    }

    /**
     * Both progress overloads call the listener directly on the caller's thread, unlike
     * startDownload.
     */
    public void updateProgress(float progresFloat) {
        DLog.e(TAG, "updateProgress :" + progresFloat);
        if (this.onCustomDialogDownloadListener != null) {
            this.onCustomDialogDownloadListener.progress(progresFloat);
        }
    }

    public void updateProgress(float progresFloat, long currentProgress, long sum) {
        DLog.e(TAG, "updateProgress :" + progresFloat + " ,currentProgress :" + currentProgress + " ,sum :" + sum);
        if (this.onCustomDialogDownloadListener != null) {
            this.onCustomDialogDownloadListener.progress(progresFloat, currentProgress, sum);
        }
    }

    /**
     * Also called directly, with no thread switch; the loading view's error does its own posting.
     */
    public void updataErrorView(ModelError modelError) {
        DLog.e(TAG, "changeDownLoadDialogView type:" + this.type);
        if (this.onCustomDialogDownloadListener != null) {
            this.onCustomDialogDownloadListener.error(modelError);
        }
    }

    /**
     * During a cocos hash check the back button is hidden. The state text shows the count as, for
     * example, "3/10".
     */
    public void checkHashFile(DownLodFileModel fileModel, int hasCheck, int hashLength) {
        if (fileModel != null) {
            DLog.i(TAG, fileModel.getTaskID());
        }
        Utils.runOnUiThread(() -> {
            if ("cocos".equals(type)) {
                if (backBtn != null && backBtn.getVisibility() == View.VISIBLE) {
                    backBtn.setVisibility(View.GONE);
                }
            }
            String stringValue = App.getAppContext().getString(R.string.check_file, hasCheck + "/" + hashLength);
            if (this.onCustomDialogDownloadListener != null) {
                this.onCustomDialogDownloadListener.upDateFileState(stringValue);
            }
        });
    }

    /**
     * The unzip counts are only logged; the text shown is always the same process-data string.
     */
    public void unZipFile(DownLodFileModel fileModel, int hasunzip, int length) {
        if (fileModel != null) {
            DLog.i(TAG, fileModel.getTaskID() + hasunzip + "/" + length);
        }
        Utils.runOnUiThread(() -> {
            String stringValue = App.getAppContext().getString(R.string.process_data);
            if (this.onCustomDialogDownloadListener != null) {
                this.onCustomDialogDownloadListener.upDateFileState(stringValue);
            }
        });
    }

    /**
     * Null or empty text is ignored, so the current state text stays.
     */
    public void updateStateTv(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        if (this.onCustomDialogDownloadListener != null) {
            this.onCustomDialogDownloadListener.upDateFileState(desc);
        }
    }

    public void complete(int from) {
        Utils.runOnUiThread(() -> {
            if (this.onCustomDialogDownloadListener != null) {
                this.onCustomDialogDownloadListener.complate(from);
            }
        });
    }

    /**
     * Does nothing when setData was never called, after backBtnClick has cleared the activity,
     * while the activity is finishing, or when the dialog is not showing.
     */
    public void dismissDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (isShowing()) {
                dismiss();
            }
        }

    }

    /**
     * After this call every relay method becomes a no-op until initView sets a new listener.
     */
    public void release() {
        if (this.onCustomDialogDownloadListener != null) {
            this.onCustomDialogDownloadListener.release();
        }
        this.onCustomDialogDownloadListener = null;
    }
}
