// Stand-in for com.alibaba:arouter-api's IProvider (arouter-api finds routes only by scanning the APK's dex files).
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    /** Called once, when the provider is first looked up. */
    default void init(Context context) {
    }
}
