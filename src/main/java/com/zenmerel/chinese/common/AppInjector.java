/*
 * Supplies the app's own pieces to the shared library's injection hooks. The activity and fragment
 * interceptors wrap each host page, a custom JSON-RPC server and client carry traffic to and from
 * HTML5 pages, and a set of flags tunes web page behaviour. Each getter builds a new object on
 * every call, so no interceptor or RPC object is shared between hosts.
 */
package com.zenmerel.chinese.common;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.common.ActivityInterceptor;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.common.BaseFragment;
import cn.renvalio.commonlib.common.FragmentInterceptor;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.commonlib.utils.ArrayUtils;

import com.zenmerel.chinese.html5.HHJsonRpcClient;
import com.zenmerel.chinese.html5.HHJsonRpcServer;

public class AppInjector extends Injector {

    @Override
    public ActivityInterceptor getActivityInterceptor(BaseActivity host) {
        return new HHActivityInterceptor(host);
    }

    @Override
    public FragmentInterceptor getFragmentInterceptor(BaseFragment host) {
        return new HHFragmentInterceptor(host);
    }

    @Override
    public DefaultJsonRpcServer getHtml5RpcServer() {
        return new HHJsonRpcServer();
    }

    @Override
    public DefaultJsonRpcClient getHtml5RpcClient() {
        return new HHJsonRpcClient();
    }

    @Override
    public String[] getAppCanSupportJsonRpcMethods() {
        // App-specific namespaces come first and the library's default scheme list is appended
        // after them, giving one combined array of names the HTML5 bridge may call.
        return ArrayUtils.concatAll(new String[]{
                        "recorderManager",
                        "im",
                        "share",
                        "user",
                        "navigator",
                        "tabBar",
                        "device",
                        "videoPlayer",
                        "classroom"
                },
                DefaultJsonRpcServer.JSRPC_SCHEME
        );
    }

    @Override
    public String getUA() {
        // The leading space keeps this token apart when the result is joined onto other text; for
        // example, a version name of 1.7.5 gives " sc-sparkchinese/1.7.5".
        return " sc-sparkchinese/" + App.appVersionName;
    }

    @Override
    public boolean getIsPlayLottieAnimationView() {
        return true;
    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return false;
    }

    @Override
    public boolean isSupportWebViewNavigator() {
        return true;
    }
}
