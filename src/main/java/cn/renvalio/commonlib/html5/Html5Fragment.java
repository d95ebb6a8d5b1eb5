/*
 * Hosts a web view that loads a URL supplied by a subclass, covers it with a native loading
 * indicator until the page finishes, and relays native events to the page over JSON-RPC.
 * onActivityCreated drives setup in order: initView finds the loading views, loadUrl() yields the
 * URL, setupWebview binds the wrapper to the activity and takes its RPC client, server and router,
 * loadWebView starts loading, and the fragment then registers on EventBus. The listener installed
 * by setWebviewClient shows a dialog, Lottie view or progress bar at page start and hides it at
 * page finish. Lifecycle callbacks pause and resume the web view and send "app.resume" to the
 * page.
 */
package cn.renvalio.commonlib.html5;

import android.app.Dialog;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.base.model.MessageEvent;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.BaseFragment;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRouter;
import cn.renvalio.commonlib.model.messageevent.H5UpdateReloadMessageEvent;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.commonlib.utils.InterFaceUtils;
import cn.renvalio.commonlib.utils.NetworkUtil;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.WebviewPureColorCheckManager;

import com.airbnb.lottie.LottieAnimationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只是用于加载h5的网页 ，但不展示h5原有的title 部分。 原有title 部分展示为native title.
 */
public abstract class Html5Fragment extends BaseFragment implements InterFaceUtils.OnSelectCurrentTabListener {
    // 延时加载的时长，当其所有的连接依赖都加载完成（或者来不了了），认为已经加载完成
    public static final int FRAGMENT_DELAYED_LOAD_DURATION = 10000;
    /**
     * Assigned in onActivityCreated from loadUrl() and returned by uniqueId; when it is empty
     * setupWebview is skipped and mWebViewWrapper stays null.
     */
    public String url;
    protected View rootView;
    protected FragmentActivity mActivtiy;

    /**
     * 是否展示自定义的加载圈。
     * 默认展示。
     */
    protected boolean isShowClientCustomPageStartLoading = true;

    /**
     * These three come from the wrapper in setupWebview and stay null until then, or for good when
     * the URL is empty, so callers test mRpcClient before dispatching.
     */
    protected DefaultJsonRpcServer mRpcServer;
    protected DefaultJsonRpcClient mRpcClient;
    private JsonRpcRouter mRpcRouter;
    /**
     * mScheme and mCacheFolder are read only in setWebviewClient, so a subclass that sets them has
     * to do so before onActivityCreated reaches setupWebview.
     */
    protected String mScheme;
    protected String mCacheFolder;
    /**
     * Stamped in onPageStarted; onPageFinished subtracts it, e.g. a start at 1000 ms and a finish
     * at 3500 ms pass 2500 to loadWebviewFinish.
     */
    private long mLoadWebviewStartTime;

    protected LottieAnimationView mLoadingLottieView;
    protected ProgressBar mLoadingBar;
    protected View mLoadFailContainer;
    private View mLoadingView;

    /**
     * 是否执行pause 操作。
     * 默认执行。
     */
    protected boolean canOnPause = true;

    /**
     * Counterpart of canOnPause: gates webViewResume in onResume, while the "app.resume" message
     * is sent either way.
     */
    protected boolean canOnResume = true;

    /**
     * Built lazily by getLoadingDialog and then reused for every page start.
     */
    private Dialog mLoadingDiaLog;
    protected WebViewWrapper mWebViewWrapper;
    /**
     * Set by the error callback and never cleared here; onPageFinished shows the failure view only
     * when it is set and the network is unavailable.
     */
    private boolean mWebViewReceivedError = false;
    private int isAllowsBackForward = 0; // 0: 不可以返回。1：可以返回
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivtiy = getActivity();
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.html5_fragment, null);
        return rootView;
    }

    /**
     * Does nothing before setupWebview has assigned the wrapper.
     */
    public void reloadUrl(){
        if(mWebViewWrapper != null){
            mWebViewWrapper.reload();
        }
    }

    /**
     * Distinct from the no-argument loadUrl(), which subclasses override to supply the start URL.
     */
    public void loadUrl(String url){
        if(mWebViewWrapper != null){
            mWebViewWrapper.loadUrl(url);
        }
    }

    @Override
    public void selectCurrentTab(String tabName, String sourceName) {
        Log.i("lln", "selectCurrentTab tabName --> " + tabName);
        if (mRpcClient == null)
            return;
        JSONObject jsonroot = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonroot.put("endpoint", "/tabBar/selected");
            jsonData.put("source_name", sourceName);
            jsonroot.put("message", jsonData);
            mRpcClient.messageDispatch(jsonroot);
        } catch (JSONException ex) {
            DLog.d("html5", "selectCurrentTab");
        }
    }

    /**
     * initView has to run before setupWebview, because the listener installed there touches
     * mLoadingView and the Lottie and bar views; url has to be set before setupWebview because it
     * is passed to init.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.i("html5", "The URL that launches the page load:" + url);
        initView();
        url = loadUrl();
        if (!TextUtils.isEmpty(url)) {
            setupWebview();
        }
        loadWebView();
        // Registration comes after setupWebview(), so a sticky event delivered during this call
        // finds mRpcClient set.
        EventBus.getDefault().register(this);
    }

    /**
     * 子类复写
     *
     * @return
     */
    public String loadUrl() {
        // An empty result means no web view is set up and nothing loads.
        return "";
    }

    private void initView(){
        mLoadFailContainer = rootView.findViewById(R.id.load_fail_container);
        mLoadingView = rootView.findViewById(R.id.webview_progress_view);
        mLoadingBar = rootView.findViewById(R.id.webview_progress);

        mLoadingLottieView = rootView.findViewById(R.id.lottie_loading_animation_view);
        mLoadingLottieView.enableMergePathsForKitKatAndAbove(true);

        // With the Lottie indicator configured, the progress bar is hidden so only one indicator
        // shows.
        if (Injector.getDefault().getIsPlayLottieAnimationView()) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    protected void loadWebView() {
        // Same emptiness test as in onActivityCreated, which guarantees mWebViewWrapper is set
        // whenever this loads.
        if (!TextUtils.isEmpty(url)) {
            mWebViewWrapper.loadUrl(url);
        }
    }

    protected void setupWebview() {
        mWebViewWrapper = rootView.findViewById(R.id.webview);
        mWebViewWrapper.init(url);
        String webViewUa = mWebViewWrapper.getWebViewUa();
        // The contains check keeps " native_tabbar" from being added again when the user agent
        // already carries it.
        if (webViewUa != null && !webViewUa.contains("native_tabbar")) {
            mWebViewWrapper.setCustomWebviewUA(" native_tabbar");
        }
        // Rebinds the web view's MutableContextWrapper to the current activity.
        if(mWebViewWrapper.getWebViewContext() instanceof MutableContextWrapper && mWebViewWrapper.getWebViewContext() != null){
            ((MutableContextWrapper)mWebViewWrapper.getWebViewContext()).setBaseContext(mActivtiy);
        }

        mWebViewWrapper.setActivity(mActivtiy);
        setWebviewClient();

        // Only the server is null-checked here; the client and router are tested where they are
        // used.
        mRpcClient = mWebViewWrapper.getDefaultJsonRpcClient();
        mRpcServer = mWebViewWrapper.getDefaultJsonRpcServer();
        mRpcRouter = mWebViewWrapper.getJsonRpcRouter();
        // 如果 RPC连接创建了，server 也就存在了。
        if(mRpcServer != null) {
            mRpcServer.setActivity(mActivtiy);
            mRpcServer.setFragment(this);
        }
    }

    /**
     * 用于 webview
     */
    protected void setWebviewClient() {
        // Runs from setupWebview after mWebViewWrapper is assigned.
        mWebViewWrapper.setWebViewClientResPath(mScheme, mCacheFolder);
        mWebViewWrapper.setWebViewClientListener(new OnWebViewClientListener() {
            @Override
            public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
                mWebViewReceivedError = true;
            }

            @Override
            public void onPageStarted(IWebView view, String url, Bitmap favicon) {
                mLoadWebviewStartTime = System.currentTimeMillis();
                // -1 means no dialog layout is configured; then the inline loading view is used.
                if((Injector.getDefault().getWebViewLoadingResId() != -1)
                        && isShowClientCustomPageStartLoading){
                    showLoadingDiaLog(Injector.getDefault().getWebViewLoadingResId());
                } else{
                    mLoadingView.setVisibility(View.VISIBLE);
                    if(Injector.getDefault().getIsPlayLottieAnimationView()){
                        mLoadingLottieView.setVisibility(View.VISIBLE);

                        // Low-end devices get a static drawable instead of the Lottie animation.
                        if(Utils.isLowdevices()){
                            mLoadingLottieView.setImageResource(R.drawable.webview_loading);
                        } else {
                            mLoadingLottieView.setAnimation("renvalioLoadingLOGO.json");
                            mLoadingLottieView.playAnimation();
                        }
                    } else{
                        mLoadingBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceiveTitle(String title) { }

            @Override
            public void onPageFinished(IWebView view, String url) {
                long deltaTime = System.currentTimeMillis() - mLoadWebviewStartTime;
                loadWebviewFinish(deltaTime);

                // A received error alone is not treated as failure; the fail container appears
                // only if the network is also down.
                if(mWebViewReceivedError && !NetworkUtil.isNetworkAvailable()){
                    mWebViewWrapper.setVisibility(View.GONE);
                    mLoadFailContainer.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    dismissLoadingDialog();
                }
                // 走到这里我们应该已经完成了初始化的工作。
                mLoadingView.setVisibility(View.GONE);
                if (mLoadingDiaLog != null) {
                    mLoadingDiaLog.dismiss();
                }
                if(Injector.getDefault().getIsPlayLottieAnimationView()){
                    mLoadingLottieView.setVisibility(View.GONE);
                    if(Utils.isLowdevices()){
                        mLoadingLottieView.pauseAnimation();
                    }
                } else{
                    dismissLoadingDialog();
                    mLoadingBar.setVisibility(View.GONE);
                }
                // newUrl is updated only after this line, so a supplier called during check yields
                // the previously finished URL, or null on the first finish.
                new WebviewPureColorCheckManager().check(mWebViewWrapper, url, () -> newUrl);
                newUrl = url;
            }
        });
    }

    public void loadPage() {
    }
    private String newUrl = null;

    /**
     * 子类复写
     *
     * @param loadWebiewDeltaTime
     */
    protected void loadWebviewFinish(long loadWebiewDeltaTime) {

    }

    /**
     * create() builds the dialog's content before setLoadingViews looks up views in it; the
     * isShowing test keeps a repeated page start from showing it twice.
     */
    private void showLoadingDiaLog(int resourceId) {
        Dialog dialog = getLoadingDialog(resourceId);
        dialog.create();
        // 让子类设置自定义的 loading view
        setLoadingViews(dialog);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * The dialog is built once, so resourceId only matters on the first call; later calls return
     * the cached dialog whatever id is passed.
     */
    public Dialog getLoadingDialog(int resourceId) {
        if (mLoadingDiaLog == null) {
            mLoadingDiaLog = new Dialog(mActivtiy);
            Window window = mLoadingDiaLog.getWindow();
            // Not focusable, so input focus stays with the activity window behind the dialog.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            //下面这些设置使你的dialog 弹出的地方看上去任何布局都跟你的当前界面相同
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0);
            mLoadingDiaLog.setContentView(resourceId);
            WindowManager.LayoutParams params = window.getAttributes();
            //高度撑满全屏
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            //宽度撑满全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return this.mLoadingDiaLog;
    }

    /**
     * 子类复写，用于设置自定义的 loading view
     *
     * @param loadDialog
     */
    protected void setLoadingViews(Dialog loadDialog) {

    }


    public void onPause() {
        super.onPause();
        if (canOnPause) {
            webViewPause();
        }
    }

    /**
     * The page gets {"endpoint":"app.resume"} plus a "message" taken from ExpirableCache under
     * "extra_resume_data", but only when a router exists, the page has not subscribed to
     * "/user/onLoginSuccess" and the cache returns data.
     */
    public void onResume() {
        super.onResume();
        if (canOnResume) {
            webViewResume();
        }
        // 通知 h5 app 回到前台
        if (mRpcClient != null) {
            JSONObject jsonroot = new JSONObject();
            try {
                jsonroot.put("endpoint", "app.resume");
                boolean needAddData = false;

                if (mRpcRouter != null) {
                    // 如果 h5 没有订阅登录成功消息，则将 extra 中的数据带给 h5。
                    needAddData = !mRpcRouter.getWebSubscribeMessages().contains("/user/onLoginSuccess");
                }

                if (needAddData) {
                    String data = ExpirableCache.getString("extra_resume_data", true);
                    if (data != null) {
                        // Cached data that is not valid JSON throws JSONException, which skips the
                        // dispatch entirely, so no resume message is sent.
                        JSONObject jsonData = new JSONObject(data);
                        jsonroot.put("message", jsonData);
                    }
                }

                mRpcClient.messageDispatch(jsonroot);
            } catch (JSONException er) {

            }
        }
    }

    /**
     * Sticky delivery on the main thread: RPC parameter events are forwarded to the page, and
     * reload events reload it, both only once mRpcClient exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent event) {
        if (mRpcClient != null && event instanceof RpcMsgParamsEvent) {
            mRpcClient.messageDispatch(((RpcMsgParamsEvent) event).getJsonObject());
        }

        if(mRpcClient != null && event instanceof H5UpdateReloadMessageEvent) {
            reload();
        }
    }

    private void reload() {
        if(mWebViewWrapper != null) {
            mWebViewWrapper.reload();
        }
    }

    // 控制是否可以返回
    public int getIsAllowsBackForward() {
        return isAllowsBackForward;
    }

    public void setIsAllowsBackForward(int allow) {
        isAllowsBackForward = allow;
    }

    public WebViewWrapper getWebViewWrapper() {
        return mWebViewWrapper;
    }

    /**
     * The web view always sees the result first; if the RPC server reports it as handled, super is
     * skipped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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


    public void locationHrefUrl(String data) {
        // 转义后再放入 js 字符串字面量中
        String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'");
        String url = "javascript:window.nativeReplaceUrl('" + escaped + "')";
        mWebViewWrapper.loadUrl(url);
    }

    public DefaultJsonRpcClient getRpcClient() {
        return mRpcClient;
    }

    /**
     * Tracks the paused state so that pause and resume each reach the wrapper only once per
     * transition, and a resume happens only after a pause.
     */
    private boolean isWebViewPause = false;
    public void webViewPause(){
        if(mWebViewWrapper != null && !isWebViewPause ){
            mWebViewWrapper.onPause();
            isWebViewPause = true;
        }
    }

    public void webViewResume(){
        if(mWebViewWrapper != null && isWebViewPause){
            mWebViewWrapper.onResume();
            isWebViewPause = false;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public String uniqueId() {
        // Keyed by the loaded URL, which is empty when a subclass supplies none.
        return url;
    }
}
