/*
 * Abstracts a web view implementation behind the jsbridge IWebView contract, adding JSON-RPC
 * client, server and router slots, a page-event listener, lifecycle, history and cache control,
 * and factories for resource responses. Html5Fragment pairs these, for example, by calling
 * setWebViewClientResPath and setWebViewClientListener during setup and onPause or onResume with
 * its own lifecycle.
 */
package cn.renvalio.commonlib.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRouter;

import com.smallbuer.jsbridge.core.BridgeTiny;

import java.io.InputStream;
import java.util.Map;

public interface IWebView extends com.smallbuer.jsbridge.core.IWebView {
    void setJsonRpcRouter(JsonRpcRouter jsonRpcRouter);

    JsonRpcRouter getJsonRpcRouter();

    void setDefaultJsonRpcClient(DefaultJsonRpcClient defaultJsonRpcClient);

    void setDefaultJsonRpcServer(DefaultJsonRpcServer defaultJsonRpcServer);

    DefaultJsonRpcClient getDefaultJsonRpcClient();

    DefaultJsonRpcServer getDefaultJsonRpcServer();

    /**
     * Receives page start, finish, error and title callbacks from the underlying client.
     */
    void setWebViewClientListener(OnWebViewClientListener onWebViewClientListener);

    @Override
    void loadUrl(String url);

    void reload();

    boolean canGoBack();

    void goBack();

    void setActivity(Activity activity);

    void setMediaPlaybackRequiresUserGesture(boolean require);

    String getWebviewUrl();

    String getWebViewUa();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    void setBackgroundColor(int backgroundColor);

    void onPause();

    void onResume();

    void initSetting();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBack();

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void removeClients();

    BridgeTiny getBridgeTiny();

    void removeAllViews();

    void cleanAndDestroy();

    /**
     * The scheme and folder are handed to the web view client for resolving intercepted resources.
     */
    void setWebViewClientResPath(String scheme, String chacheFolder);

    /**
     * Html5Fragment passes " native_tabbar" with a leading space, so callers supply their own
     * separator.
     */
    void setCustomWebviewUA(String appendstr);

    @Override
    Context getContext();

    void setTag(Object object);

    Object getTag(int tag);

    void setOnTouchListener(View.OnTouchListener onTouchListener);

    void destroy();

    /**
     * Html5SysWebViewClient casts intercepted responses to WebResourceResponse, so the system
     * implementation has to return that type.
     */
    IWebResourceResponse makeResponse(String mimeType, String encoding, InputStream data);

    IWebResourceResponse makeResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> responseHeaders, InputStream data);

    void resumeTimers();
}
