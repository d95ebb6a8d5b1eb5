package cn.renvalio.commonlib.view.openmini;

import android.content.Context;

/** A class-type loading view of the shared loading layout (this app shows the English one; see CustomDialogView). */
public class ClassPodLoadingView extends EnglishClassLoadingView {
    public ClassPodLoadingView(Context context) {
        super(context);
    }
}
