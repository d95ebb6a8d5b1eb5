/*
 * Exercises the link helper on strings in the app's own scheme. It reads the params value of
 * mini-app links whether raw or percent-encoded, and tells the app's own hosts apart from unknown
 * hosts and other schemes. It also turns a root link into an intent for the main screen. The last
 * test builds a real activity so the started intent can be read back through its shadow.
 */
package cn.renvalio.commonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The app's own links: which ones it opens, the mini-app params they carry, and the root page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumperTest {

    @Test
    public void miniAppParamsAreReadWholeWhetherRawOrEncoded() {
        // A decoded deep link (with the running-app mark) and a push link carry the JSON raw.
        String json = "{\"domain\":\"m.example\",\"path\":\"/a?x=1&y=2\"}";
        // The raw JSON holds its own ? and & characters, yet the whole object comes back, and the
        // trailing apprun_type parameter is left out.
        assertEquals(json, Jumper.getParams("renvalio-ailite://toMiniapp?params=" + json + "&apprun_type=1"));
        // A value that is not JSON is returned as written.
        assertEquals("{domain=m.example, path=/a}", Jumper.getParams("renvalio-ailite://toMiniapp?params={domain=m.example, path=/a}"));
        assertEquals(json, Jumper.getParams("renvalio-ailite://openMiniApp?from=push&params=" + android.net.Uri.encode(json)));
        // Without a params parameter the result is null.
        assertNull(Jumper.getParams("renvalio-ailite://toMiniapp?apprun_type=1"));
    }

    @Test
    public void onlyTheAppsOwnLinksEnterIt() {
        assertTrue(Jumper.checkIntoCurrentApp("renvalio-ailite://toMiniapp?params={}"));
        assertTrue(Jumper.checkIntoCurrentApp("renvalio-ailite://toRoot"));
        assertFalse(Jumper.checkIntoCurrentApp("renvalio-ailite://unknown?x=1"));
        assertFalse(Jumper.checkIntoCurrentApp("other://toRoot"));
        assertTrue(Jumper.isToRoot("renvalio-ailite://toRoot?talDeviceSn=1"));
        assertFalse(Jumper.isToRoot("renvalio-ailite://toMiniapp?params={}"));
        // An https link gets false even though the activity passed is null.
        assertFalse(Jumper.jumpInnerIfSchema(null, "https://m.example/page"));
    }

    @Test
    public void rootLinkBringsTheMainScreenBackWithTheLinksQuery() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String link = "renvalio-ailite://toRoot?talId=7&apprun_type=1";
        assertTrue(Jumper.jumpInnerIfSchema(activity, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent is addressed by an action made of the package name plus ".MainActivity", not
        // by a class.
        assertEquals(activity.getPackageName() + ".MainActivity", started.getAction());
        assertEquals(link, started.getStringExtra("scheme_url"));
        Map<String, String> arguments = new HashMap<>();
        arguments.put("talId", "7");
        // Only talId reaches the arguments map while apprun_type is dropped, and the root URL gets
        // the same query.
        assertEquals(arguments, started.getSerializableExtra("arguments"));
        assertEquals(Envi.getPeppaUiUrl() + "?talId=7", Jumper.getRootUrl(link));
    }
}
