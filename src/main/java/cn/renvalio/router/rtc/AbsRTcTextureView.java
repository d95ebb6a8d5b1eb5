package cn.renvalio.router.rtc;

import android.content.Context;
import android.view.TextureView;

/** The view an RTC engine renders a video stream into; each engine's service makes its own kind. */
public abstract class AbsRTcTextureView extends TextureView {
    public AbsRTcTextureView(Context context) {
        super(context);
    }
}
