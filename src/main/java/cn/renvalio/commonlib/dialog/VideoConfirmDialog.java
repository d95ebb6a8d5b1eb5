package cn.renvalio.commonlib.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells why a chosen video can't be sent: setContent shows the message with one OK button.
 */
public class VideoConfirmDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public VideoConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public void setContent(String content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                    .create();
        }
        dialog.setMessage(content);
        dialog.show();
    }
}
