/*
 * Tests Html5Activity and two subclasses against Robolectric's shadow WebView. The page bridge is
 * reached through the JavaScript interface the activity registers under
 * JsonRpcRouter.JS_INTERFACE_NAME. open starts a page with a url, a title bar and a title, and
 * stores the WebView it finds in the shared field, so each later open replaces it. call posts a
 * JSON-RPC message as the page would and parses the reply out of the last script evaluated. The
 * other tests drive the WebViewClient directly for page start and finish, cache-folder
 * interception and back navigation.
 */
package cn.renvalio.commonlib.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRouter;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.login.VerifyCodeActivity;

import com.zenmerel.chinese.activity.PrivacyDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * J7, the H5 page: the url loads with the loading view, page calls over the bridge object get their
 * replies, native messages reach subscribed pages, back goes through the page history.
 */
@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {
    /**
     * The fixed url that every open passes in extra_url; the checks for loaded urls compare
     * against it.
     */
    private static final String URL = "https://h5.example/page";
    private Html5Activity activity;
    /**
     * Holds the WebView of the most recently opened page; open reassigns it.
     */
    private WebView webView;
    private JsonRpcRouter bridge;

    @Before
    public void setUp() {
        // Set to a non-null object before any activity in these tests starts.
        Envi.sProcessGuarder = new Object();
        activity = open(Html5Activity.class);
        // The registered interface is the router itself, so tests can call postMessage exactly as
        // the page script does.
        bridge = (JsonRpcRouter) shadowOf(webView).getJavascriptInterface(JsonRpcRouter.JS_INTERFACE_NAME);
    }

    private <T extends Html5Activity> T open(Class<T> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("extra_url", URL).putExtra("extra_show_title_bar", true).putExtra("extra_title", "T");
        T page = Robolectric.buildActivity(cls, intent).setup().get();
        // The WebView is the first child of the webview container, not the container itself.
        webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        return page;
    }

    /** Sends one message through the page's bridge object; the last text sent back into the page. */
    private JSONObject call(String json) throws Exception {
        bridge.postMessage(json);
        // Replies may be posted to the main looper, so it is idled before the last evaluated
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply arrives as a call whose single argument is a quoted JSON string. The text
        // between the last '(' and the final character is that literal. Parsing it as a
        // one-element JSON array unescapes it, and the result is parsed again as the reply object.
        String quoted = js.substring(js.lastIndexOf('(') + 1, js.length() - 1);
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    @Test
    public void loadsTheUrlWithTheLoadingView() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());
        View loading = activity.findViewById(R.id.webview_progress_view);
        // Starting the page shows the loading view, and finishing it hides the view again.
        shadow.getWebViewClient().onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void pageCallsGetTheirReplies() throws Exception {
        assertTrue(call("{\"id\":1,\"method\":\"app.getVersion\"}").getString("result").length() > 0);
        assertEquals("1.1.6", call("{\"id\":2,\"method\":\"api.version\"}").getString("result"));
        assertTrue(call("{\"id\":3,\"method\":\"application.info\"}").getJSONObject("result").has("verifyState"));
        assertTrue(call("{\"id\":4,\"method\":\"localization.getSystemLanguage\"}").getJSONObject("result").has("appLanguage"));
        // app.userLogin is checked only to answer with the same id.
        assertEquals(5, call("{\"id\":5,\"method\":\"app.userLogin\"}").getInt("id"));

        JSONObject open = call("{\"id\":6,\"method\":\"route.open\",\"params\":{\"url\":\"https://h5.example/next\"}}");
        assertEquals(6, open.getInt("id"));
        // route.open starts another activity that carries the new url in extra_url.
        assertEquals("https://h5.example/next", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));

        assertEquals(7, call("{\"id\":7,\"method\":\"app.updateRightButton\",\"params\":{\"status\":\"show\",\"text\":\"Go\"}}").getInt("id"));
        ArrayList<View> rightButton = new ArrayList<>();
        // The right button is found by its text, Go, anywhere in the window.
        activity.getWindow().getDecorView().findViewsWithText(rightButton, "Go", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, rightButton.get(0).getVisibility());

        // With checkActivities on, starting an intent that no activity handles throws, so sharing
        // to an app that is not installed answers error -32001.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JSONObject share = call("{\"id\":8,\"method\":\"app.share\",\"params\":{\"platformType\":\"whatapp\",\"url\":\"u\"}}");
        assertEquals(-32001, share.getJSONObject("error").getInt("code"));

        // -32601 is the JSON-RPC 2.0 method-not-found code.
        assertEquals(-32601, call("{\"id\":9,\"method\":\"no.such\"}").getJSONObject("error").getInt("code"));
    }

    @Test
    public void nativeMessagesReachSubscribedPages() throws Exception {
        // Subscribing registers the endpoint, so the EventBus post below is forwarded into the
        // page.
        call("{\"id\":1,\"method\":\"message.subscribe\",\"params\":{\"endpoint\":\"/screen/brightness\"}}");
        RpcMsgParamsEvent event = new RpcMsgParamsEvent();
        event.setJsonObject(new JSONObject().put("endpoint", "/screen/brightness").put("message", 0.5));
        EventBus.getDefault().post(event);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Backslashes from the script's escaping are removed before the test looks for the
        // endpoint.
        assertTrue(js, js.contains("message.dispatch") && js.replace("\\", "").contains("/screen/brightness"));
    }

    @Test
    public void backGoesThroughThePageHistoryFirst() {
        // While the WebView can go back, back press goes back one page and keeps the activity;
        // once it cannot, the activity finishes.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageOpenedWithACacheFolderIsServedFromIt() throws Exception {
        // index.html is written under a folder named like the url's host, peppa-ui.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "peppa-ui");
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(), "<p>local</p>".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html5Activity.class)
                .putExtra("extra_url", "http://peppa-ui/index.html?a=1").putExtra("extra_cache_folder", folder.getPath());
        Html5Activity page = Robolectric.buildActivity(Html5Activity.class, intent).setup().get();
        webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        // The proxy answers every method with the same Uri, so getUrl returns the page url, query
        // included.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("http://peppa-ui/index.html?a=1"));
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        // The interceptor serves the file's bytes even though the url carries a ?a=1 query.
        assertEquals("<p>local</p>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void privacyAndVerifyCodePagesAreH5Pages() {
        // Both subclasses load the url given in extra_url, just as Html5Activity does.
        open(PrivacyDetailActivity.class);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        open(VerifyCodeActivity.class);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }
}
