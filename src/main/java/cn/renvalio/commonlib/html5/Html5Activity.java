/*
 * Hosts an H5 page. onCreate reads the intent extras, builds the title bar, sets up the
 * WebViewWrapper and its RPC server and client, registers with EventBus and finally loads the url.
 * The page listener drives the loading views and the load-fail container. The RPC server calls
 * back through the HostActivity methods to change the title, colors and right button and to
 * intercept back. Resume events and RpcMsgParamsEvents are pushed to the page through the RPC
 * client. Subclasses can override initUrl, setupWebview and loadWebviewFinish.
 */
package cn.renvalio.commonlib.html5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renvalio.base.model.MessageEvent;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.NetworkUtil;
import cn.renvalio.commonlib.utils.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.zenmerel.chinese.databinding.Html5ActivityBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts one H5 page: extra_url in a WebViewWrapper with its JSON-RPC bridge, a loading view while
 * the page loads, an optional title bar (extra_show_title_bar, extra_title) that the page may
 * change, and back through the page history first.
 */
public class Html5Activity extends BaseActivity implements BaseJsonRpcServer.HostActivity {
    private static final String TAG = "Html5Activity";

    /**
     * The page to load; set by initUrl(), loaded by loadUrl().
     */
    protected String url;
    protected Html5ActivityBinding mBinding;
    protected WebViewWrapper mWebViewWrapper;
    protected DefaultJsonRpcServer mRpcServer;
    protected DefaultJsonRpcClient mRpcClient;
    protected LottieAnimationView mLoadingLottieView;
    protected ProgressBar mLoadingBar;
    protected View mLoadingView;
    protected View mLoadFailContainer;
    /**
     * extra_show_client_custom_page_start_loading: show the loading view while a page loads.
     */
    protected boolean isShowClientCustomPageStartLoading = true;

    private View mTitleBar;
    private TextView mTitleView;
    private TextView mRightButton;
    private String mTitle;
    private boolean mWebViewReceivedError;
    private long mLoadStartTime;
    private final Map<String, String> mBackWindows = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BaseActivity sets this, all setup is skipped and the web view fields stay null; the
        // null checks in onResume, onPause, onBackPressed and onDestroy depend on that.
        if (mApplicationStoppedUnexpectedly) {
            return;
        }
        // This extra is read as an int, and only 1 switches to full screen.
        if (getIntent().getIntExtra("extra_hide_status_bar", 0) == 1) {
            setFullScreen();
        }
        mBinding = Html5ActivityBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        isShowClientCustomPageStartLoading = getIntent().getBooleanExtra("extra_show_client_custom_page_start_loading", true);
        mLoadingView = mBinding.webviewProgressView;
        mLoadingBar = mBinding.webviewProgress;
        mLoadingLottieView = mBinding.lottieLoadingAnimationView;
        mLoadFailContainer = mBinding.loadFailContainer;
        // With the Lottie loader enabled, the progress bar is hidden from the start and
        // showLoading never shows it.
        if (Injector.getDefault().getIsPlayLottieAnimationView()) {
            mLoadingBar.setVisibility(View.GONE);
        }
        mTitle = getIntent().getStringExtra("extra_title");
        initTitleBar(getIntent().getBooleanExtra("extra_show_title_bar", false));
        // initUrl must run before setupWebview, which passes url to init() and derives the offline
        // origin from it. loadUrl comes last, so the listener and resource path are already in
        // place.
        initUrl();
        setupWebview();
        // Registering after setupWebview matters because the subscription is sticky: an event
        // posted earlier is delivered during this call and needs mRpcClient to be set already.
        EventBus.getDefault().register(this);
        loadUrl();
    }

    protected void initUrl() {
        url = getIntent().getStringExtra("extra_url");
    }

    public void loadUrl() {
        // With no url nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebViewWrapper.loadUrl(url);
        }
    }

    /**
     * Called when a page has finished, with the time it took.
     */
    protected void loadWebviewFinish(long loadWebiewDeltaTime) {
    }

    /**
     * This screen in the activity log: class and page.
     */
    public String getTag() {
        return getClass().getSimpleName() + ":" + url;
    }

    private void initTitleBar(boolean show) {
        // The bar is 44dp high. The back button is a square of that size, and the right button has
        // a quarter of it (11dp) of padding on each side.
        int height = Utils.dipToPixel(44f);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.title_back_icon);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setOnClickListener(v -> onBackPressed());
        mTitleView = new TextView(this);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setText(mTitle);
        mRightButton = new TextView(this);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setPadding(height / 4, 0, height / 4, 0);
        mRightButton.setVisibility(View.GONE);
        bar.addView(back, new LinearLayout.LayoutParams(height, height));
        bar.addView(mTitleView, new LinearLayout.LayoutParams(0, height, 1));
        bar.addView(mRightButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Inserted at index 0, so the bar comes first in rootView, ahead of the page.
        mBinding.rootView.addView(bar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        mTitleBar = bar;
    }

    protected void setupWebview() {
        mWebViewWrapper = mBinding.webview;
        mWebViewWrapper.init(url);
        mWebViewWrapper.setActivity(this);
        mWebViewWrapper.setWebViewClientListener(new OnWebViewClientListener() {
            @Override
            public void onPageStarted(IWebView webview, String url, Bitmap favicon) {
                // The start time feeds the duration given to loadWebviewFinish. The error flag is
                // reset for each page so that an earlier page's error doesn't count.
                mLoadStartTime = System.currentTimeMillis();
                mWebViewReceivedError = false;
                if (isShowClientCustomPageStartLoading) {
                    showLoading();
                }
            }

            @Override
            public void onPageFinished(IWebView webView, String url) {
                loadWebviewFinish(System.currentTimeMillis() - mLoadStartTime);
                // Every loading view is hidden, whichever one showLoading turned on.
                mLoadingView.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.GONE);
                mLoadingLottieView.pauseAnimation();
                mLoadingLottieView.setVisibility(View.GONE);
                // The fail container replaces the page only when an error was reported and the
                // network is down; an error while online leaves the web view showing.
                if (mWebViewReceivedError && !NetworkUtil.isNetworkAvailable()) {
                    mWebViewWrapper.setVisibility(View.GONE);
                    mLoadFailContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(IWebView webView, int errorCode, String description, String failingUrl) {
                mWebViewReceivedError = true;
            }

            @Override
            public void onReceiveTitle(String title) {
                // The page's own title is used only when no extra_title was given, and it is
                // ignored when empty or when it starts with "http".
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    mTitleView.setText(title);
                }
            }
        });
        mRpcServer = mWebViewWrapper.getDefaultJsonRpcServer();
        mRpcClient = mWebViewWrapper.getDefaultJsonRpcClient();
        // Both setters get this activity, so the server can start activities from it and also call
        // the HostActivity methods here.
        mRpcServer.setActivity(this);
        mRpcServer.setHostActivity(this);
        // extra_cache_folder (route.open): the page's origin is served from that folder
        String cacheFolder = getIntent().getStringExtra("extra_cache_folder");
        if (!TextUtils.isEmpty(cacheFolder) && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            mWebViewWrapper.setWebViewClientResPath(uri.getScheme() + "://" + uri.getAuthority() + "/", cacheFolder);
        }
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        if (!Injector.getDefault().getIsPlayLottieAnimationView()) {
            mLoadingBar.setVisibility(View.VISIBLE);
            return;
        }
        mLoadingLottieView.setVisibility(View.VISIBLE);
        // Low-end devices get a static drawable instead of the running animation.
        if (Utils.isLowdevices()) {
            mLoadingLottieView.setImageResource(R.drawable.webview_loading);
        } else {
            mLoadingLottieView.setAnimation("renvalioLoadingLOGO.json");
            mLoadingLottieView.playAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebViewWrapper == null) {
            return;
        }
        mWebViewWrapper.onResume();
        try {
            // The page is told it is visible through the app.resume endpoint. This also happens on
            // the first resume right after onCreate.
            mRpcClient.messageDispatch(new JSONObject().put("endpoint", "app.resume"));
        } catch (JSONException e) {
            DLog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebViewWrapper != null) {
            mWebViewWrapper.onPause();
        }
    }

    /**
     * A page marked by addBackWindow is told /app/controller/willBack instead; otherwise the page
     * history goes back first, then the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (mWebViewWrapper != null) {
            String current = mWebViewWrapper.getWebviewUrl();
            if (current != null && "YES".equals(mBackWindows.get(current.split("\\?")[0]))) {
                try {
                    mRpcClient.messageDispatch(new JSONObject().put("endpoint", "/app/controller/willBack"));
                } catch (JSONException e) {
                    DLog.e(TAG, e.getMessage());
                }
                return;
            }
            if (mWebViewWrapper.canGoBack()) {
                mWebViewWrapper.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Results of activities that the page's servers started reach them first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebViewWrapper != null) {
            // The web view always sees the result first, for its file chooser; then the RPC server
            // may consume it, and only unconsumed results reach super.
            mWebViewWrapper.onActivityResult(requestCode, resultCode, data);
        }
        if (mRpcServer != null && mRpcServer.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sticky delivery on the main thread means the most recent RpcMsgParamsEvent posted before
     * this activity registered is also forwarded to its page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent event) {
        if (event instanceof RpcMsgParamsEvent && mRpcClient != null) {
            mRpcClient.messageDispatch(((RpcMsgParamsEvent) event).getJsonObject());
        }
    }

    @Override
    protected void onDestroy() {
        // The check is needed because onCreate may have returned before register() was reached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebViewWrapper != null) {
            mWebViewWrapper.destroyWebView();
        }
        super.onDestroy();
    }

    @Override
    public synchronized void addBackWindow(String isShow, String sign) {
        // A later call for the same sign replaces the earlier value; any value other than "YES"
        // turns interception off for that page.
        mBackWindows.put(sign, isShow);
    }

    @Override
    public void updateNavigationStatus(boolean monitorDocTitle, String titleColor, String navigationColor) {
        // The work is posted to the UI thread, so callers on other threads can change the views.
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(titleColor)) {
                // Colors are accepted with or without a leading '#'; for example, "ff0000" becomes
                // "#ff0000".
                mTitleView.setTextColor(Color.parseColor(titleColor.startsWith("#") ? titleColor : "#" + titleColor));
            }
            if (!TextUtils.isEmpty(navigationColor)) {
                // The normalised color is stored in mCurrentStatusBarColor before
                // setStatuBarColor() is called, and it also becomes the title bar's background.
                mCurrentStatusBarColor = navigationColor.startsWith("#") ? navigationColor : "#" + navigationColor;
                mTitleBar.setBackgroundColor(Color.parseColor(mCurrentStatusBarColor));
                setStatuBarColor();
            }
        });
    }

    @Override
    public void onUpdateTitleForJs(String title, boolean isHideTitleBar) {
        runOnUiThread(() -> {
            // The page can show the bar even when extra_show_title_bar was false. An empty title
            // keeps the current text.
            mTitleBar.setVisibility(isHideTitleBar ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            }
        });
    }

    /**
     * The title bar's right button: shown with text unless op is "hide" or there is no text; a tap
     * sends data back to the page.
     */
    @Override
    public void onUpdateTitleForJs(String op, String type, String text, Object data) {
        runOnUiThread(() -> {
            // For example, op "show" with text "Share" shows the button, while op "hide" or empty
            // text hides it and removes its click handler.
            boolean show = !"hide".equals(op) && !TextUtils.isEmpty(text);
            mRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
            mRightButton.setText(text);
            // The listener captures this call's data, so a tap sends whatever the latest update
            // supplied.
            mRightButton.setOnClickListener(show ? v -> mRpcClient.headerRightBtnClick(data) : null);
        });
    }

    @Override
    public void onSetMainView(ArrayList<String> arrayList) {
    }
}
