/*
 * Answers the page's JSON-RPC calls and fans its context out to a list of sub-servers. The
 * constructor instantiates each sub-server class an InitHelper names. The setters for activity,
 * router, host and fragment store the value and copy it to every sub-server, and addRpcServer
 * gives a newcomer the values held so far. A call tries this class's wrap first, then each
 * sub-server in the order added, so an earlier handler of a name hides later ones.
 */
package cn.renvalio.commonlib.html5.jsonrpc;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.App;
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.UiUtil;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.init.InitHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's main server: its own methods (and those of an app subclass) first, then the
 * sub-servers, added directly or named by InitHelper.rpcServerName(). No handler anywhere: error
 * -32601. Activity, router, host and fragment reach every sub-server.
 */
public class DefaultJsonRpcServer extends BaseJsonRpcServer {
    private static final String TAG = "DefaultJsonRpcServer";

    /**
     * Namespaces of the methods this library answers.
     */
    public static String[] JSRPC_SCHEME = {
            "app", "route", "application", "localization", "api", "message", "gray", "login", "media",
            "evaluationAudio"
    };

    private final List<BaseJsonRpcServer> mRpcServers = new ArrayList<>();

    public DefaultJsonRpcServer() {
        for (InitHelper helper : InitHelper.interfaces) {
            String name = helper.rpcServerName();
            if (name == null) {
                continue;
            }
            // The named class needs an accessible no-argument constructor and must extend
            // BaseJsonRpcServer; a missing class, constructor or a throwing constructor is logged
            // and skipped, while a class of another type throws ClassCastException out of this
            // constructor.
            try {
                addRpcServer((BaseJsonRpcServer) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                DLog.e(TAG, "no rpc server " + name + ": " + e);
            }
        }
    }

    /**
     * Copies the current activity, router, host and fragment so a server added after the setters
     * ran matches the rest; during the constructor these are all still null.
     */
    public void addRpcServer(BaseJsonRpcServer server) {
        server.setActivity(mActivity);
        server.setJsonRpcRouter(mRpcRouter);
        server.setHostActivity(mHostActivity);
        server.setFragment(mFragment);
        mRpcServers.add(server);
    }

    /**
     * An activity that is a HostActivity also becomes the host, unless one was set.
     */
    @Override
    public void setActivity(FragmentActivity activity) {
        super.setActivity(activity);
        if (mHostActivity == null && activity instanceof HostActivity) {
            // Going through setHostActivity rather than the field spreads the adopted host to
            // every sub-server as well.
            setHostActivity((HostActivity) activity);
        }
        for (BaseJsonRpcServer server : mRpcServers) {
            server.setActivity(activity);
        }
    }

    @Override
    public void setJsonRpcRouter(BaseJsonRpcRouter router) {
        super.setJsonRpcRouter(router);
        for (BaseJsonRpcServer server : mRpcServers) {
            server.setJsonRpcRouter(router);
        }
    }

    @Override
    public void setHostActivity(HostActivity hostActivity) {
        super.setHostActivity(hostActivity);
        for (BaseJsonRpcServer server : mRpcServers) {
            server.setHostActivity(hostActivity);
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        for (BaseJsonRpcServer server : mRpcServers) {
            server.setFragment(fragment);
        }
    }

    @Override
    public void onReceiveCall(JsonRpcRequest req) {
        try {
            // The wrap is looked up by runtime class; for this class it handles the eight methods
            // below and otherwise defers to the base wrap.
            if (dispatch(req)) {
                return;
            }
            // A copy is iterated so a handler calling addRpcServer cannot raise
            // ConcurrentModificationException here; the first sub-server that claims the name ends
            // the search.
            for (BaseJsonRpcServer server : new ArrayList<>(mRpcServers)) {
                if (server.dispatch(req)) {
                    return;
                }
            }
            // E.g. an unknown method foo.bar gets code -32601 and message "Method not found:
            // foo.bar"; for a notification the router drops this reply.
            sendErrorResponse(req, JsonRpcResponseError.METHOD_NOT_FOUND, "Method not found: " + req.method);
        } catch (Exception e) {
            DLog.e(TAG, "call " + req.method + " failed: " + e);
            // An exception from any handler, own or sub-server, ends the search and becomes
            // -32603; a null exception message is sent as the text "null".
            sendErrorResponse(req, JsonRpcResponseError.INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Offered to every sub-server; true if any consumed it.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean consumed = super.onActivityResult(requestCode, resultCode, data);
        for (BaseJsonRpcServer server : new ArrayList<>(mRpcServers)) {
            // Using |= rather than || keeps asking the remaining sub-servers after one consumed
            // the result, so each one sees every result.
            consumed |= server.onActivityResult(requestCode, resultCode, data);
        }
        return consumed;
    }

    @Override
    public void version(JSONObject versions) {
        // Adds no entry of its own; all sub-servers write into the same object, so a later one
        // using the same key replaces the earlier value.
        for (BaseJsonRpcServer server : mRpcServers) {
            server.version(versions);
        }
    }

    /**
     * req.params = {"endpoint": ..., "message": ...}, pushed to the page if it subscribed.
     */
    public void messageNotification(JsonRpcRequest req) {
        // Does nothing without a router or client; the client further drops endpoints the page did
        // not subscribe to.
        if (mRpcRouter != null && mRpcRouter.getJsonRpcClient() != null) {
            mRpcRouter.getJsonRpcClient().messageDispatch(req.params);
        }
    }

    /**
     * Reapplies a status bar colour the page set; the methods here set none.
     */
    public void setStatuBarColor() {
    }

    public String getCustomDialogType() {
        return "";
    }

    /**
     * The versions map is filled first so it can be nested. A JSONException stops the chain,
     * leaving only the keys put before it, and a null value such as an unset channel leaves its
     * key out.
     */
    public JSONObject getApplicationInfoObject() {
        JSONObject info = new JSONObject();
        try {
            JSONObject versions = new JSONObject();
            version(versions);
            info.put("appVersion", Utils.getAppVersionName())
                    .put("versionCode", App.appVersionCode)
                    .put("packageName", App.appPackageName)
                    .put("deviceId", App.getAppDeviceId())
                    .put("channel", App.channel)
                    .put("h5Version", App.getH5Version())
                    .put("platform", "android")
                    .put("systemVersion", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("versions", versions);
        } catch (JSONException e) {
            DLog.e(TAG, "application info: " + e);
        }
        return info;
    }

    /**
     * The page tells that the user logged in; pages that subscribed /user/onLoginSuccess hear it.
     */
    @RpcMethod("app.userLogin")
    public boolean appUserLogin(JsonRpcRequest req) {
        // Native subscribers learn of the login by an EventBus event wrapping the page's params
        // under endpoint /user/onLoginSuccess; if the put fails the event is still posted, without
        // that JSON.
        RpcMsgParamsEvent event = new RpcMsgParamsEvent();
        try {
            event.setJsonObject(new JSONObject().put("endpoint", "/user/onLoginSuccess").put("message", req.params));
        } catch (JSONException e) {
            DLog.e(TAG, "appUserLogin: " + e);
        }
        EventBus.getDefault().post(event);
        sendNullResponse(req);
        return true;
    }

    /**
     * {"url", "title", "isShowTitle", ...}: opens the url as an H5 page.
     */
    @RpcMethod("route.open")
    public void routeOpen(JsonRpcRequest req) {
        UiUtil.goHtml5Activity(mActivity, req.params);
        sendNullResponse(req);
    }

    /**
     * {"url"}: back to the main screen, which loads the url.
     */
    @RpcMethod("app.backToRootView")
    public void appBackToRootView(JsonRpcRequest req) {
        // An implicit intent whose action is the package name plus .MainActivity, limited to this
        // package, so only the app's own activity declaring that action receives it.
        Intent intent = new Intent(App.appPackageName + ".MainActivity");
        intent.setPackage(App.appPackageName);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of that activity and finishes those
        // above it instead of stacking a new one; a missing url puts an empty string.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_target_url", req.params.optString("url"));
        mActivity.startActivity(intent);
        sendNullResponse(req);
    }

    @RpcMethod("app.getVersion")
    public void appGetVersion(JsonRpcRequest req) {
        JsonRpcResponse response = new JsonRpcResponse(req);
        // The version name is a plain string, so it goes in resultObj; result takes only
        // JSONObjects.
        response.resultObj = Utils.getAppVersionName();
        writeResponse(response);
    }

    @RpcMethod("application.info")
    public void applicationInfo(JsonRpcRequest req) {
        sendJsonResultResponse(req, getApplicationInfoObject());
    }

    /**
     * The title bar's share button: {"title", "desc", "linkUrl", ...} shared as text.
     */
    @RpcMethod("share.rightImageBtn")
    public void shareRightImageBtn(JsonRpcRequest req) {
        String title = req.params.optString("title");
        // E.g. title Quiz and linkUrl u give "Quiz u"; an empty title gives just "u" and an empty
        // chooser title.
        String text = TextUtils.isEmpty(title) ? req.params.optString("linkUrl") : title + " " + req.params.optString("linkUrl");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(intent, title));
        sendNullResponse(req);
    }

    /**
     * {"endpoints": [...]} or {"endpoint": ...}: the page wants message.dispatch for these.
     */
    @RpcMethod("message.subscribe")
    public void messageSubscribe(JsonRpcRequest req) {
        // Needs the router; its set ignores duplicates, and a subscription lasts as long as that
        // router.
        mRpcRouter.getWebSubscribeMessages().addAll(endpoints(req));
        sendNullResponse(req);
    }

    @RpcMethod("message.unsubscribe")
    public void messageUnsubscribe(JsonRpcRequest req) {
        mRpcRouter.getWebSubscribeMessages().removeAll(endpoints(req));
        sendNullResponse(req);
    }

    /**
     * Collects the endpoints array first, then the single endpoint when non-empty; e.g.
     * {"endpoints":["/a","/b"],"endpoint":"/c"} gives [/a, /b, /c], and params with neither give
     * an empty list, so subscribe and unsubscribe change nothing.
     */
    private static List<String> endpoints(JsonRpcRequest req) {
        List<String> list = new ArrayList<>();
        JSONArray array = req.params.optJSONArray("endpoints");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        if (!TextUtils.isEmpty(req.params.optString("endpoint"))) {
            list.add(req.params.optString("endpoint"));
        }
        return list;
    }
}
