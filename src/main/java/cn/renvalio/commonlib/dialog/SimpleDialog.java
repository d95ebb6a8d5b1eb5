/*
 * Builds and returns a platform AlertDialog from values gathered on the Builder: each setter
 * stores one value and returns the same builder for chaining, and create() reads them all at once
 * to set the title, message and buttons. Nothing is applied to a dialog until create() runs, so
 * later setter calls don't affect a dialog that was already created.
 */
package cn.renvalio.commonlib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * A title, a message and one (type 1) or two (type 2, the default) buttons. Either button runs
 * its listener with the button view and closes the dialog.
 */
public class SimpleDialog extends AlertDialog {

    protected SimpleDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Only the value 1 drops the negative button, because create() tests type != 1; 0, 3 or
         * any other number gives two buttons, just like the default 2.
         */
        private int type = 2;
        private String title;
        private String message;
        private String negativeText;
        private String positiveText;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButtonListener(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButtonListener(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public SimpleDialog create() {
            SimpleDialog dialog = new SimpleDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The positive button is always added. It falls back to the platform's OK text when no
            // text was set, even when no listener was given.
            dialog.setButton(BUTTON_POSITIVE, positiveText != null ? positiveText : context.getString(android.R.string.ok),
                    (d, which) -> click(positiveListener, dialog, which));
            if (type != 1) {
                // When no negative text was set, the platform's Cancel text is used.
                dialog.setButton(BUTTON_NEGATIVE, negativeText != null ? negativeText : context.getString(android.R.string.cancel),
                        (d, which) -> click(negativeListener, dialog, which));
            }
            return dialog;
        }

        /**
         * With a null listener a tap does nothing beyond the dialog's own dismissal.
         */
        private static void click(View.OnClickListener listener, AlertDialog dialog, int which) {
            if (listener != null) {
                listener.onClick(dialog.getButton(which));
            }
        }
    }
}
