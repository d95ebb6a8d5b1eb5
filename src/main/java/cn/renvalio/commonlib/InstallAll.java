package cn.renvalio.commonlib;

import android.content.Context;

import cn.renvalio.init.InitHelper;

/**
 * Runs the module hooks of InitHelper.interfaces in their list order: onCreate from
 * Application.onCreate, install (their init) once the SDKs may start, mainExit when the main
 * screen ends. The JSON-RPC sub-servers the hooks name (rpcServerName) are added by each
 * DefaultJsonRpcServer from the same list.
 */
public class InstallAll {
    private InstallAll() {
    }

    public static void onCreate(Context app, boolean isMainProcess) {
        for (InitHelper helper : InitHelper.interfaces) {
            helper.onCreate(app, isMainProcess);
        }
    }

    public static void install(Context app, boolean isMainProcess) {
        for (InitHelper helper : InitHelper.interfaces) {
            helper.init(app, isMainProcess);
        }
    }

    public static void mainExit() {
        for (InitHelper helper : InitHelper.interfaces) {
            helper.mainExit();
        }
    }
}
