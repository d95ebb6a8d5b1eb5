/*
 * Exercises the environment dialog through its grid, edit box and ok button, then answers the
 * alert that follows to decide where the value is stored. The negative button saves the value for
 * the web page in LocalStorage, and the positive one turns on the native alone environment with
 * that value. The clear button empties both. A value that is only the grid's prefix brings up no
 * alert at all. The last test checks only that EnviConfigActivity starts and fills its web server
 * text.
 */
package cn.renvalio.commonlib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.activity.EnviConfigActivity;
import cn.renvalio.commonlib.html5.LocalStorage;
import cn.renvalio.commonlib.utils.Envi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21: the environment dialog saves the web or the native alone environment and clears both; EnviConfigActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class WebEnviConfigDialogTest {

    /**
     * Picks grid item 1, whose prefix EDU- fills the edit box, then replaces the text with value
     * and presses ok; populateItems gives the grid child views to click.
     */
    private static WebEnviConfigDialog open(Activity activity, String value) {
        WebEnviConfigDialog dialog = new WebEnviConfigDialog(activity);
        dialog.show();
        GridView grid = dialog.findViewById(R.id.web_env_gv);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        EditText et = dialog.findViewById(R.id.envi_et);
        assertEquals("EDU-", et.getText().toString());
        et.setText(value);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    /**
     * Presses a button on the most recent alert, then idles the main looper so the click's work is
     * done before the asserts.
     */
    private static void choose(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesWebOrNativeEnvironmentAndClearsBoth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebEnviConfigDialog dialog = open(activity, "EDU-12");
        // Negative stores the value for the web side only; the native switch stays off.
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("EDU-12", LocalStorage.getInstance().get(WebEnviConfigDialog.RENVALIO_ENV_META));
        assertFalse(dialog.isShowing());
        assertFalse(Envi.getNativeAloneEnviEnable());

        // A new dialog already shows the saved web value in its edit box, before show is called.
        dialog = new WebEnviConfigDialog(activity);
        assertEquals("EDU-12", ((EditText) dialog.findViewById(R.id.envi_et)).getText().toString());
        open(activity, "JAR-7");
        // Positive stores the value as the native alone environment and enables it.
        choose(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Envi.getNativeAloneEnviEnable());
        assertEquals("JAR-7", Envi.getNativeAloneEnvi());

        dialog = new WebEnviConfigDialog(activity);
        dialog.show();
        // Clear sets both stores to the empty string, not to null.
        dialog.findViewById(R.id.clear).performClick();
        assertEquals("", LocalStorage.getInstance().get(WebEnviConfigDialog.RENVALIO_ENV_META));
        assertFalse(Envi.getNativeAloneEnviEnable());
        assertEquals("", Envi.getNativeAloneEnvi());
    }

    @Test
    public void aBarePrefixIsNotSaved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(activity, "EDU-");
        // Because no alert appears for a bare prefix, nothing is chosen or saved.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Envi.getNativeAloneEnviEnable());
    }

    @Test
    public void enviConfigActivityOpens() {
        Envi.sProcessGuarder = new Object();
        EnviConfigActivity activity = Robolectric.buildActivity(EnviConfigActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(((TextView) activity.findViewById(R.id.envi_web_server)).getText().length() > 0);
    }
}
