/*
 * Hosts a web page inside a WebViewWrapper under a native title bar with back, close and share
 * buttons. onCreate reads the intent extras, builds the views, and wires a listener that drives
 * the loading indicator, the failure screen and the title from page events; it then posts the load
 * of the given URL. The page and this screen talk through the wrapper's JSON-RPC pair: the server
 * calls the HostActivity methods here to change the title bar, colors and back handling, and the
 * client carries app.resume and willBack messages to the page. showBackWindow, filled by the page,
 * decides whether back and close go to the page or are handled natively.
 */
package cn.renvalio.commonlib.activity;

import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renvalio.AutoConfig;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.IWebView;
import cn.renvalio.commonlib.html5.OnWebViewClientListener;
import cn.renvalio.commonlib.html5.WebViewWrapper;
import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.commonlib.utils.NetworkUtil;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.WebviewPureColorCheckManager;
import cn.renvalio.router.services.UmShareService;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HostActivity callbacks that touch views (onUpdateTitleForJs) post their changes with
 * runOnUiThread, so they work from any calling thread; the state-changing callbacks are
 * synchronized.
 */
public class BrowseHtml5Activity extends BaseActivity implements View.OnClickListener, BaseJsonRpcServer.HostActivity {

    /**
     * Intent extra keys read by getIntentData; a missing or empty title extra falls back to
     * R.string.h5_title_default.
     */
    public final static String BROWSE_HTML5_URL = "html_url";

    public final static String BROWSE_HTML5_TITLE = "html_title";

    public final static String BROWSE_HTML5_DESCRIPTION = "html_description";

    public final static String BROWSE_HTML5_THUMBIMG = "html_thumb_img";
    /**
     * 监听H5 title
     */
    public static final String BROWSE_HTML5_MONITORDOCTITLE = "monitorDocTitle";

    /**
     * Optional colors for the title text and the title bar background; a leading '#' is added when
     * absent, so "ff8800" and "#ff8800" parse alike.
     */
    public static final String BROWSE_HTML5_TITLECOLOR = "titleColor";
    public static final String BROWSE_HTML5_NAVIGATIONCOLOR = "navigationColor";

    private final static String TAG = "BrowseHtml5Activity";

    private String url;

    private String mTitle;

    private String description;

    private String thumbImg;

    private WebViewWrapper mWebViewWrapper;

    protected DefaultJsonRpcClient mRpcClient;

    protected DefaultJsonRpcServer mRpcServer;


    private TextView mTitleTextView;
    private TextView mTitleBarRightImageButton;
    ImageView mTitleBarCloseImageButton;
    protected ProgressBar mLoadingBar;
    protected LottieAnimationView mLoadingLottieView;
    protected View mLoadingView;
    private View mLoadFailContainer;
    /**
     * Set only by onReceivedError and never reset here, so after any error a later page finish
     * while offline still shows the failure screen.
     */
    private boolean mWebViewReceivedError;
    /**
     * When true the title bar shows the page's own title (dynamicTitle); when false it keeps
     * mTitle. Defaults to true and can be changed by the intent or by the page via
     * updateNavigationStatus.
     */
    boolean monitorDocTitle = true;

    private String titleColor = "";
    private String navigationColor = "";
    private View view_simple_title_bar;

    /**
     * Set on each page start; onPageFinished logs the difference as the load time.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup stops here, so no views or web view exist; later lifecycle methods then find
        // mWebViewWrapper and mRpcServer null and skip them.
        if (mApplicationStoppedUnexpectedly) {
            return;
        }

        // Must run before initView and initWebView, because the URL, titles and colors it reads
        // are used by both and by the final updateNavigationStatus.
        getIntentData();

        if (isShowOpenAnim) {
            overridePendingTransition(R.anim.from_right, R.anim.no_slide);
        }

        setContentView(R.layout.activity_browsehtml5_layout);

        initView();
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            // The load is posted to the wrapper's queue so it runs on a later turn of the UI
            // thread rather than inside onCreate; with no URL nothing is loaded.
            mWebViewWrapper.post(() -> mWebViewWrapper.loadUrl(url));
        }

        mCurrentStatusBarColor = getIntent().getStringExtra("extra_show_status_bar_color");
        sendEvent("open_webpage", "A1-68");
        // Applies the intent's title mode and colors; a null or empty color is skipped, so the
        // defaults set in initView stay.
        updateNavigationStatus(monitorDocTitle, titleColor, navigationColor);
    }

    private void getIntentData() {
        url = getIntent().getStringExtra(BROWSE_HTML5_URL);

        mTitle = getIntent().getStringExtra(BROWSE_HTML5_TITLE);
        if(TextUtils.isEmpty(mTitle)){
            mTitle=getString(R.string.h5_title_default);
        }

        description = getIntent().getStringExtra(BROWSE_HTML5_DESCRIPTION);

        thumbImg = getIntent().getStringExtra(BROWSE_HTML5_THUMBIMG);

        isShowOpenAnim = getIntent().getBooleanExtra("extra_is_show_open_anim", false);
        monitorDocTitle = getIntent().getBooleanExtra(BROWSE_HTML5_MONITORDOCTITLE, true);
        titleColor = getIntent().getStringExtra(BROWSE_HTML5_TITLECOLOR);
        navigationColor = getIntent().getStringExtra(BROWSE_HTML5_NAVIGATIONCOLOR);
    }

    private void initView() {
        LinearLayout centerTextContainer = findViewById(R.id.center_text_container);
        mTitleTextView = centerTextContainer.findViewById(R.id.center_text);

        view_simple_title_bar = findViewById(R.id.view_simple_title_bar);
        // Default bar color from the statusbar_color string; a valid navigation color from
        // updateNavigationStatus replaces it later.
        view_simple_title_bar.setBackgroundColor(Color.parseColor(getString(R.string.statusbar_color)));

        mTitleBarRightImageButton = findViewById(R.id.right_image_btn);
        mTitleBarRightImageButton.setBackgroundResource(R.drawable.simple_titlebar_share);
        mTitleBarRightImageButton.setOnClickListener(view -> share());

        ImageView leftImageBackBtn = findViewById(R.id.left_image_back_btn);
        leftImageBackBtn.setOnClickListener(this);

        mTitleBarCloseImageButton = findViewById(R.id.left_image_close_btn);
        mTitleBarCloseImageButton.setOnClickListener(this);
        // Hidden until onReceiveTitle finds the web view has back history.
        mTitleBarCloseImageButton.setVisibility(View.GONE);

        mLoadFailContainer = findViewById(R.id.load_fail_container);
        mLoadingView = findViewById(R.id.webview_progress_view);
        mLoadingBar = findViewById(R.id.webview_progress);

        mLoadingLottieView = findViewById(R.id.lottie_loading_animation_view);

        // In the Lottie style the progress bar stays hidden and the page callbacks toggle the
        // Lottie view instead.
        if (Injector.getDefault().getIsPlayLottieAnimationView()) {
            mLoadingBar.setVisibility(View.GONE);
        }

        // Share is hidden when getWeXinAppId returns empty or AutoConfig.SHOW_RIGHT_SHARE is
        // false.
        if (TextUtils.isEmpty(Injector.getDefault().getWeXinAppId()) || !AutoConfig.SHOW_RIGHT_SHARE) {
            mTitleBarRightImageButton.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        mWebViewWrapper = findViewById(R.id.webviewWrapper);
        mWebViewWrapper.init(url);

        // When the web view was built on a MutableContextWrapper, its base context is switched to
        // this activity, so the view runs against this screen rather than the context it was
        // created with.
        if (mWebViewWrapper.getWebViewContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) mWebViewWrapper.getWebViewContext()).setBaseContext(this);
        }

        mWebViewWrapper.setWebViewClientListener(new OnWebViewClientListener() {

            @Override
            public void onReceivedError(IWebView webView, int errorCode, String description, String failingUrl) {
                mWebViewReceivedError = true;
            }

            @Override
            public void onPageStarted(IWebView webView, String url, Bitmap favicon) {
                startTime = System.currentTimeMillis();
                mLoadingView.setVisibility(View.VISIBLE);
                if (Injector.getDefault().getIsPlayLottieAnimationView()) {
                    mLoadingLottieView.setVisibility(View.VISIBLE);

                    // Low-end devices get a static drawable instead of a playing animation.
                    if (Utils.isLowdevices()) {
                        mLoadingLottieView.setImageResource(R.drawable.webview_loading);
                    } else {
                        mLoadingLottieView.setAnimation("renvalioLoadingLOGO.json");
                        mLoadingLottieView.playAnimation();
                    }
                } else {
                    mLoadingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(IWebView webView, String url) {
                long finishTime = System.currentTimeMillis();
                DLog.i("html5", "h5 Page loading end");
                DLog.i("WebviewManager", "h5 Page loading URL:" + url + "It's over. It's spent：" + (finishTime - startTime));

                // The failure screen replaces the web view only when an error was reported and the
                // network is also down; errors while online leave the page visible.
                if (mWebViewReceivedError && !NetworkUtil.isNetworkAvailable()) {
                    mWebViewWrapper.setVisibility(View.GONE);
                    mLoadFailContainer.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    dismissLoadingDialog();
                }
                // Runs on every finish, including the failure case above, so the loading indicator
                // is hidden either way.
                mLoadingView.setVisibility(View.GONE);
                if (Injector.getDefault().getIsPlayLottieAnimationView()) {
                    mLoadingLottieView.setVisibility(View.GONE);
                    mLoadingLottieView.pauseAnimation();
                } else {
                    mLoadingBar.setVisibility(View.GONE);
                }

                // Called on every finish, but uploadEvent reports only while under 50 seconds have
                // passed since creation.
                uploadEvent();
                // The checker gets a supplier that reads newUrl when called; read during check it
                // yields the previously finished URL, or null on the first finish, because newUrl
                // is only set to this URL on the next line.
                new WebviewPureColorCheckManager().check(mWebViewWrapper, url, () -> newUrl);
                newUrl = url;
            }

            @Override
            public void onReceiveTitle(String webviewTitle) {
                // A missing title, or one that is just an address starting with "http", is
                // replaced by mTitle, or the default string if mTitle is empty.
                if(TextUtils.isEmpty(webviewTitle)||webviewTitle.startsWith("http")){
                    if(!TextUtils.isEmpty(mTitle)) {
                        webviewTitle = mTitle;
                    }else{
                        webviewTitle = getString(R.string.h5_title_default);
                    }
                }
                dynamicTitle = webviewTitle;
                setTitle();

                // The close button appears only when there is history to leave, since with none
                // back already finishes.
                if (mWebViewWrapper.canGoBack()) {
                    mTitleBarCloseImageButton.setVisibility(View.VISIBLE);
                } else {
                    mTitleBarCloseImageButton.setVisibility(View.GONE);
                }
            }
        });

        mWebViewWrapper.setActivity(this);
        mRpcClient = mWebViewWrapper.getDefaultJsonRpcClient();
        mRpcServer = mWebViewWrapper.getDefaultJsonRpcServer();
        if (mRpcServer != null) {
            mRpcServer.setActivity(this);
            mRpcServer.setHostActivity(this);
        }
        mWebViewWrapper.setCustomWebviewUA("renvalio-app-miniapp/browserview");
    }

    /**
     * Picks the title by monitorDocTitle; returns early if called before initView has set the
     * title view.
     */
    void setTitle() {
        if (mTitleTextView == null) return;
        if (monitorDocTitle) {
            mTitleTextView.setText(dynamicTitle);
        } else {
            mTitleTextView.setText(mTitle);
        }
    }

    /**
     * Reports the time from activity creation to page load, if under 50 seconds.
     */
    public void uploadEvent() {
        // mCreateActivityTime comes from the base class; e.g. a finish 3200 ms after creation is
        // reported with delta_time 3200, while 60000 ms is dropped.
        long deltaTime = System.currentTimeMillis() - mCreateActivityTime;
        if (deltaTime < 50000L) {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(url)) {
                params.put("url", url);
            }
            params.put("delta_time", deltaTime);
            EventUtil.addEvent("per_app_createview", null, null, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wrapper is null when onCreate stopped early, so each lifecycle call is guarded.
        if (mWebViewWrapper != null) {
            mWebViewWrapper.onResume();
        }
        JSONObject requestObject;

        // Tells the page through the RPC client that the app resumed, using the endpoint
        // "app.resume".
        if (mRpcClient != null) {
            requestObject = new JSONObject();
            try {
                requestObject.put("endpoint", "app.resume");
                mRpcClient.messageDispatch(requestObject);
            } catch (JSONException e) {
                DLog.e(TAG, e.getMessage());
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebViewWrapper != null) {
            mWebViewWrapper.onPause();
            mWebViewWrapper.resumeTimers();
        }
    }

    /**
     * Maps a page URL with its query string cut off to the page's flag; only the value "YES" hands
     * back and close to the page. A later call with the same sign overwrites the earlier flag.
     */
    private final Map<String, String> showBackWindow = new HashMap<>();

    @Override
    public synchronized void addBackWindow(String isShow, String sign) {
        showBackWindow.put(sign, isShow);
    }

    @Override
    public synchronized void updateNavigationStatus(boolean monitorDocTitle, String titleColor, String navigationColor) {
        this.monitorDocTitle = monitorDocTitle;
        setTitle();
        if (TextUtils.isEmpty(titleColor) || mTitleTextView == null) {
        } else {
            if (!titleColor.startsWith("#")) {
                titleColor = "#" + titleColor;
            }
            try {
                mTitleTextView.setTextColor(Color.parseColor(titleColor));
            } catch (IllegalArgumentException e) {
                // a color that isn't one is left out
            }
        }
        if (TextUtils.isEmpty(navigationColor) || view_simple_title_bar == null) {
        } else {
            if (!navigationColor.startsWith("#")) {
                navigationColor = "#" + navigationColor;
            }
            try {
                view_simple_title_bar.setBackgroundColor(Color.parseColor(navigationColor));
            } catch (IllegalArgumentException e) {
                return; // a color that isn't one is left out
            }
            mCurrentStatusBarColor = navigationColor;
            setStatuBarColor();
        }
    }

    /**
     * Set by onClick so goBack knows which button was pressed; when true goBack finishes even if
     * history remains.
     */
    boolean clickClose = false;

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.left_image_back_btn) {
            clickClose = false;
            // If the page asked to handle back, the press is only forwarded to it; otherwise the
            // web view goes back, or the activity finishes when there is no history.
            if (!backNotificationH5()) {
                goBack();
            }

        } else if (id == R.id.left_image_close_btn) {
            clickClose = true;
            if (!backNotificationH5()) {
                finish();
            }

        }
    }

    /**
     * Looks up the current URL cut at the first '?', so "p?id=3" is looked up as "p". On "YES" it
     * sends willBack to the page and returns true, so the caller skips its own action even when no
     * RPC client exists; on any exception it returns whatever isShow held.
     */
    private boolean backNotificationH5() {
        String url = getWebviewUrl();
        boolean isShow = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                String key = url.split("\\?")[0];
                isShow = TextUtils.equals(showBackWindow.get(key), "YES");
                if (isShow) {
                    JSONObject requestObject;
                    if (mRpcClient != null) {
                        requestObject = new JSONObject();
                        try {
                            requestObject.put("endpoint", "/app/controller/willBack");
                            mRpcClient.messageDispatch(requestObject);
                        } catch (JSONException e) {
                            DLog.e(TAG, e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShow;
    }

    /**
     * 分享
     */
    private void share() {
        // Builds a share.rightImageBtn call from the intent's title, description, thumbnail and
        // URL and feeds it straight to the RPC server as if the page had sent it; any exception,
        // including a null server, is only logged.
        try {
            JsonRpcRequest rpcRequest = new JsonRpcRequest();
            JSONObject params = new JSONObject();
            rpcRequest.params = params;
            params.put("title", mTitle);
            params.put("desc", "" + description);
            params.put("text", null);
            params.put("imgUrl", thumbImg);
            params.put("linkUrl", url);
            params.put("mediaUrl", null);
            params.put("contentType", "link");
            rpcRequest.method = "share.rightImageBtn";
            mWebViewWrapper.getDefaultJsonRpcServer().onReceiveCall(rpcRequest);
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the share service, then the web view, then the RPC server; only a
        // true return from the server skips the base class.
        UmShareService umShareService = (UmShareService) ARouter.getInstance().build("/um/um_service").navigation();
        if (umShareService != null) {
            umShareService.onActivityResult(requestCode, resultCode, data);
        }
        if (mWebViewWrapper != null) {
            mWebViewWrapper.onActivityResult(requestCode, resultCode, data);
        }
        if (mRpcServer != null) {
            if (mRpcServer.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mWebViewWrapper != null) {
            // The web view is cleared with an empty load and destroyed before the close event is
            // sent and the base class tears down.
            mWebViewWrapper.loadUrl("");
            mWebViewWrapper.destroyWebView();
        }
        sendEvent("close_webpage", "A1-69");
        super.onDestroy();
    }

    /**
     * Records the event under page id "A1" with the starting URL from the intent, not the web
     * view's current one.
     */
    private void sendEvent(String elementName, String elementId) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        EventUtil.addEvent(elementName, elementId, "A1", params);
    }

    @Override
    public void onUpdateTitleForJs(String title, boolean isHideTitleBar) {
        // Hiding the bar leaves the title as it is; showing it sets the given title only when
        // non-empty.
        if (isHideTitleBar) {
            runOnUiThread(() -> view_simple_title_bar.setVisibility(View.GONE));
        } else {
            runOnUiThread(() -> {
                view_simple_title_bar.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)) {
                    mTitleTextView.setText(title);
                }
            });
        }
    }

    @Override
    public void onUpdateTitleForJs(String op, String type, String text, Object data) {
        runOnUiThread(() -> {
            if (TextUtils.equals(op, "hide")) {
                mTitleBarRightImageButton.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(type)) {
                    if (TextUtils.equals(type, "share")) {

                        mTitleBarRightImageButton.setVisibility(View.VISIBLE);
                        mTitleBarRightImageButton.setBackgroundResource(R.drawable.simple_titlebar_share);
                        mTitleBarRightImageButton.setText("");
                        mTitleBarRightImageButton.setOnClickListener(v -> mRpcClient.headerRightBtnClick(data));
                    }
                } else {
                    if (!TextUtils.isEmpty(text)) {
                        mTitleBarRightImageButton.setVisibility(View.VISIBLE);
                        mTitleBarRightImageButton.setBackgroundResource(R.drawable.bg_transparent);
                        mTitleBarRightImageButton.setText(text);
                        mTitleBarRightImageButton.setOnClickListener(v -> mRpcClient.headerRightBtnClick(data));
                    } else {
                        mTitleBarRightImageButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 获取webview 当前url
     */
    public String getWebviewUrl() {
        if (mWebViewWrapper != null) {
            return mWebViewWrapper.getWebviewUrl();
        }
        return null;
    }

    /**
     * Goes back in web history unless close was pressed or there is none, in which case the
     * activity finishes.
     */
    public void goBack() {
        if (!clickClose && mWebViewWrapper.canGoBack()) {
            mWebViewWrapper.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the status bar color each time the screen becomes visible.
        setStatuBarColor();
    }

    @Override
    protected void setStatuBarColor() {
        // The RPC server then applies its own status bar settings on top of the base color.
        super.setStatuBarColor();
        if (mRpcServer != null) {
            mRpcServer.setStatuBarColor();
        }
    }

    @Override
    public void onSetMainView(ArrayList<String> arrayList) {
        // Nothing todo.
    }

    /**
     * Last title reported by the page, shown by setTitle while monitorDocTitle is true.
     */
    private String dynamicTitle;

    /**
     * URL of the previous finished page, read through the supplier given to the pure-color check.
     */
    private String newUrl = null;

}
