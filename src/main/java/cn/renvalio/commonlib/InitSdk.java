package cn.renvalio.commonlib;

import android.content.Context;

import cn.renvalio.commonlib.arouter.Routes;
import cn.renvalio.init.InitHelper;

/**
 * Start-up hook of the common library: registers the ARouter routes of the providers, in every
 * process.
 */
public class InitSdk implements InitHelper {
    @Override
    public void onCreate(Context context) {
        Routes.register();
    }
}
