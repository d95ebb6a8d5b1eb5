/*
 * Defines the startup hook each module implements, with default no-op callbacks, and a static
 * registry of module instances. Initializing the interface evaluates the begin$ field, which calls
 * begin$() to fill interfaces with one instance per module in a fixed order. The two-argument
 * onCreate and init forward to their one-argument forms, except when the call is not from the
 * application and the module runs only in main.
 */
package cn.renvalio.init;

import android.content.Context;

import cn.renvalio.commonlib.html5.jsonrpc.AppInit;
import cn.renvalio.commonlib.sentry.SentryInit;
import cn.renvalio.commonlib.worker.WorkInitSdk;

import java.util.ArrayList;
import java.util.List;

public interface InitHelper {

    static boolean begin$(){
        interfaces.add(new cn.renvalio.classroom.evaluation.InitHelper()); // 课件包评测
        interfaces.add(new cn.renvalio.lib.album.InitSdk());
        interfaces.add(new cn.renvalio.lib.xcrash.InitXCrashSdk());
        interfaces.add(new cn.renvalio.lib.evaluation.InitSdk()); //新平台评测
        interfaces.add(new AppInit()); //新平台Classware兼容
        interfaces.add(new WorkInitSdk()); //work
        interfaces.add(new cn.renvalio.flutter.InitSdk());
        interfaces.add(new SentryInit());
        interfaces.add(new cn.renvalio.login.InitSdk());
        interfaces.add(new cn.renvalio.speech.InitSdk());
        interfaces.add(new cn.renvalio.commonlib.InitSdk());
        return true;
    }

    /**
     * Must stay above the begin$ field: interface fields initialize in textual order, so moving it
     * below would make begin$() add to a null list.
     */
    static List<InitHelper> interfaces = new ArrayList<>();

    // Fills the list when the interface is initialized
    boolean begin$ = begin$();

    default void onCreate(Context context, boolean isApplication){
        // Forwards whenever isApplication is true; otherwise only when onlyInMain returns false.
        if(isApplication || !onlyInMain()){
            onCreate(context);
        }
    }
    default void onCreate(Context context){

    }

    default void init(Context context, boolean isApplication){
        if(isApplication || !onlyInMain()){
            init(context);
        }
    }

    default void init(Context context){

    }

    default void mainExit(){

    }

    /**
     * Returning true skips onCreate and init calls made with isApplication false.
     */
    default boolean onlyInMain(){
        return false;
    }

    default String rpcServerName(){
        return null;
    }

}
