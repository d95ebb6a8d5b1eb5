/*
 * Drives HHPermission's request chain on a Robolectric FragmentActivity and checks the order of
 * calls it makes and the result it reports. setUp installs a static PermissionCallback that logs
 * each stage into stages, and tearDown sets it back to null so it doesn't carry into the next
 * test. request() builds a chain whose explain handler shows a dialog with the message "why
 * <denied> <beforeRequest>" and stores the final outcome as [allGranted, granted, denied].
 * answer() plays the system's reply to the last permission request, and each step idles the main
 * looper so posted work runs.
 */
package com.zenberix.libarary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zenberix.libarary.callback.PermissionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The request chain of HHPermission: granted, asked-and-granted, denied after an explanation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HHPermissionTest {
    private FragmentActivity activity;
    /**
     * Stage names in call order: start plus the list, check, setting, and end plus the all-granted
     * flag.
     */
    private final List<String> stages = new ArrayList<>();
    /**
     * Stays null until the request callback fires, which is how the tests tell whether the request
     * has ended.
     */
    private Object[] result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HHPermission.initCallback(new PermissionCallback() {
            @Override public void requestStart(List<String> permissions) { stages.add("start" + permissions); }
            @Override public void checkPermission(boolean granted, String permission) { stages.add("check"); }
            @Override public void goSetting(List<String> permissions) { stages.add("setting"); }
            @Override public void requestEnd(boolean allGranted, List<String> g, List<String> d) { stages.add("end" + allGranted); }
        });
    }

    @After
    public void tearDown() {
        HHPermission.initCallback(null);
    }

    private void request(String... permissions) {
        // The explain handler always shows the dialog, with ok as the positive button and no as
        // the negative one.
        HHPermission.init(activity).permissions(permissions)
                .onExplainRequestReason((scope, denied, beforeRequest) ->
                        scope.showRequestReasonDialog(denied, "why " + denied + " " + beforeRequest, "ok", "no"))
                .request((all, granted, denied) -> result = new Object[]{all, granted, denied});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int... grants) {
        // Answers the last request the activity made, reusing its request code and permission list
        // so the grants line up by index.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionsEndWithoutAskingTheSystem() {
        // Granting on the shadow application beforehand means the check finds CAMERA already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request(Manifest.permission.CAMERA);
        // No system request was made, and the stages show start, one check and a true end.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(true, result[0]);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), result[1]);
        assertEquals(Arrays.asList("start[" + Manifest.permission.CAMERA + "]", "check", "endtrue"), stages);
    }

    @Test
    public void askedPermissionsGrantedByTheUserAreReported() {
        // On Android 13+ READ_EXTERNAL_STORAGE is asked as the three media permissions.
        request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO), asked);
        int g = PackageManager.PERMISSION_GRANTED;
        // One grant for each of the four permissions actually asked, in the same order.
        answer(g, g, g, g);
        assertEquals(true, result[0]);
        assertEquals(asked, result[1]);
        assertEquals(new ArrayList<String>(), result[2]);
    }

    @Test
    public void deniedPermissionIsExplainedThenReportedWhenTheUserDeclines() {
        request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // CAMERA is granted and RECORD_AUDIO denied, so only RECORD_AUDIO reaches the explain
        // handler.
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // beforeRequest is false because the explanation comes after the system has already
        // answered.
        assertEquals("why [" + Manifest.permission.RECORD_AUDIO + "] false",
                shadowOf(dialog).getMessage().toString());
        // The request stays open while the dialog waits for an answer.
        assertNull(result);
        // Declining ends the request: CAMERA is reported as granted, RECORD_AUDIO as denied, and
        // the last stage is a false end.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) result[0]);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), result[1]);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), result[2]);
        assertEquals("endfalse", stages.get(stages.size() - 1));
    }

    @Test
    public void explainedPermissionIsAskedAgainOrSentToTheSettings() {
        request(Manifest.permission.RECORD_AUDIO);
        answer(PackageManager.PERMISSION_DENIED);
        // The system may still ask: the positive answer asks again, and a grant ends the request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(PackageManager.PERMISSION_DENIED);
        // Denied for good: the positive answer opens the app's settings page instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings path reports goSetting and starts the application details screen for a
        // result.
        assertTrue(stages.contains("setting"));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Sending the user to the settings doesn't end the request.
        assertNull(result);
    }
}
