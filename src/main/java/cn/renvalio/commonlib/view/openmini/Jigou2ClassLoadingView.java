/*
 * A centred TextView shows the loading string until setStyle replaces it with the style's title
 * and background colour.
 */
package cn.renvalio.commonlib.view.openmini;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;

/** The institutions' loading view: the style's title on its background colour; it gets no download events. */
public class Jigou2ClassLoadingView extends TextView {
    public Jigou2ClassLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.loading);
    }

    public void setStyle(OpenMiniAppEntity.StyleBean style) {
        if (style == null) return;
        if (!TextUtils.isEmpty(style.getLoadingTitle())) setText(style.getLoadingTitle());
        // Color.parseColor throws on an unknown colour string; catching it keeps the old
        // background while the title change still stands.
        try {
            if (!TextUtils.isEmpty(style.getLoadingBackgroundColor())) setBackgroundColor(Color.parseColor(style.getLoadingBackgroundColor()));
        } catch (IllegalArgumentException ignored) {
        }
    }
}
