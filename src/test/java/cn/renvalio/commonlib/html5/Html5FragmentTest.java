/*
 * Hosts a small Html5Fragment subclass in a FragmentActivity to check how it loads its page
 * against the shadow WebView. A sticky reload event is posted before the fragment exists, and the
 * test expects the page to load plus exactly one reload. The loading dialog should open on page
 * start and close on page finish. A custom injector supplies the loading layout, and tearDown
 * removes sticky events and resets the injector so neither carries into other tests.
 */
package cn.renvalio.commonlib.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.model.messageevent.H5UpdateReloadMessageEvent;

import com.zenmerel.chinese.common.AppInjector;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J28: a caller's Html5Fragment loads its page, takes a reload posted before it existed, and closes its loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class Html5FragmentTest {
    private static final String URL = "https://h5.example/tab";

    /**
     * The only override is loadUrl, which fixes the page the fragment opens.
     */
    public static class Page extends Html5Fragment {
        @Override
        public String loadUrl() {
            return URL;
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
        Injector.setDefault(null);
    }

    @Test
    public void loadsThePageTakesAStickyReloadAndClosesTheLoadingDialog() {
        Injector.setDefault(new AppInjector() { // the app's Lottie mode, with a custom loading layout
            @Override
            public int getWebViewLoadingResId() {
                return R.layout.dialog_loading_layout_english_class;
            }
        });
        // Being sticky, the event is still delivered once the fragment registers later, which
        // accounts for the one reload counted below.
        EventBus.getDefault().postSticky(new H5UpdateReloadMessageEvent());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // commitNow runs the fragment's creation at once, so its views and WebView exist on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView webView = (WebView) ((ViewGroup) page.rootView.findViewById(R.id.webview)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertEquals(1, shadow.getReloadInvocations());

        shadow.getWebViewClient().onPageStarted(webView, URL, null);
        assertTrue(page.getLoadingDialog(0).isShowing());
        shadow.getWebViewClient().onPageFinished(webView, URL);
        assertFalse(page.getLoadingDialog(0).isShowing());
    }
}
