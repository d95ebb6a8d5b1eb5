/*
 * Robolectric test of the in-app browser activity. It builds the activity from an intent with a
 * url and a title, then checks the loaded url, the title bar, the share chooser and the back and
 * close buttons. The web view's history is faked through its shadow and the client's
 * visited-history callback, so back has an earlier page to return to.
 */
package cn.renvalio.commonlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.html5.WebViewWrapper;
import cn.renvalio.commonlib.utils.Envi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the in-app browser loads its url under its title bar; its share button sends share.rightImageBtn; back goes back in the page first. */
@RunWith(RobolectricTestRunner.class)
public class BrowseHtml5ActivityTest {
    private static final String URL = "https://h5.example/article?id=7";

    @Test
    public void loadsSharesAndGoesBack() {
        Envi.sProcessGuarder = new Object();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseHtml5Activity.class)
                .putExtra(BrowseHtml5Activity.BROWSE_HTML5_URL, URL)
                .putExtra(BrowseHtml5Activity.BROWSE_HTML5_TITLE, "Reading");
        BrowseHtml5Activity activity = Robolectric.buildActivity(BrowseHtml5Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The wrapper holds the WebView as its first child.
        WebView webView = (WebView) ((WebViewWrapper) activity.findViewById(R.id.webviewWrapper)).getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // Two history entries plus the visited-history callback put the page one step past the
        // start. After that the close button is shown and back stays inside the page.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory("https://h5.example/next");
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "https://h5.example/next", false);
        assertEquals("Reading", ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.left_image_close_btn).isShown());

        activity.findViewById(R.id.right_image_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra, and the shared text
        // contains the page url.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(URL));

        // With history to go back to, back returns to the first url instead of finishing. Close
        // then finishes the activity.
        activity.findViewById(R.id.left_image_back_btn).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(URL, webView.getUrl());
        activity.findViewById(R.id.left_image_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
