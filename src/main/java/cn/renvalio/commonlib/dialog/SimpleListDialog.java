/*
 * Shows an array of strings as a tappable list in a platform AlertDialog. Each show() builds a
 * fresh dialog from the fields fixed in the constructor. hideTitle() only takes effect if it is
 * called before show().
 */
package cn.renvalio.commonlib.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A list of choices under an optional title; a tap closes it and reports the index and text.
 */
public class SimpleListDialog {

    public interface OnItemClickListener {
        void onItemClick(int index, String text);
    }

    private final Context context;
    private final String title;
    private final String[] items;
    private final OnItemClickListener listener;
    private boolean showTitle = true;

    public SimpleListDialog(Context context, String title, String[] items, OnItemClickListener listener) {
        this.context = context;
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    public void hideTitle() {
        showTitle = false;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, (dialog, which) -> {
            if (listener != null) {
                // The tapped row's position indexes straight into items; for example, the third
                // row reports (2, items[2]).
                listener.onItemClick(which, items[which]);
            }
        });
        if (showTitle) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
