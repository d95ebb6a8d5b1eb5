package cn.renvalio.commonlib.common;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import cn.renvalio.commonlib.html5.Html5Activity;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcClient;
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer;
import cn.renvalio.storage.StorageModule;

/**
 * What the common library asks of the app: interceptors, the JSON-RPC server and client, the UA
 * and WebView switches. The app installs its subclass with setDefault; until then (and in other
 * processes) getDefault returns this plain one.
 */
public class Injector {

    private static volatile Injector sDefault;
    private Properties properties;

    public static Injector getDefault() {
        if (sDefault == null) {
            synchronized (Injector.class) {
                if (sDefault == null) {
                    sDefault = new Injector();
                }
            }
        }
        return sDefault;
    }

    public static void setDefault(Injector injector) {
        sDefault = injector;
    }

    /** May be null: the activity then runs without interceptor. */
    public ActivityInterceptor getActivityInterceptor(BaseActivity host) {
        return null;
    }

    public FragmentInterceptor getFragmentInterceptor(BaseFragment host) {
        return null;
    }

    /** A new server for each page. */
    public DefaultJsonRpcServer getHtml5RpcServer() {
        return new DefaultJsonRpcServer();
    }

    public DefaultJsonRpcClient getHtml5RpcClient() {
        return new DefaultJsonRpcClient();
    }

    public String[] getAppCanSupportJsonRpcMethods() {
        return DefaultJsonRpcServer.JSRPC_SCHEME;
    }

    /** Appended to the WebView and app user agent. */
    public String getUA() {
        return "";
    }

    public boolean getIsPlayLottieAnimationView() {
        return false;
    }

    /** Layout of a custom H5 loading dialog, -1 for none. */
    public int getWebViewLoadingResId() {
        return -1;
    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        return true;
    }

    public boolean isSupportWebViewNavigator() {
        return false;
    }

    public String getWeXinAppId() {
        return "";
    }

    /**
     * A build property (cid, packageId, ...) from assets/config.properties, read once; def when
     * the file or the key is absent.
     */
    public String getProperty(String key, String def) {
        if (properties == null) {
            Properties p = new Properties();
            Context context = StorageModule.getContext();
            try (InputStream in = context.getAssets().open("config.properties")) {
                p.load(in);
            } catch (Exception e) {
                // no properties file: every key takes its default
            }
            properties = p;
        }
        return properties.getProperty(key, def);
    }

    /** Frees what the main page held, when it closes. */
    public void release() {
    }

    /** Whether a page opened in replace mode from a Cocos game must start in its own task. */
    public boolean isInCocosReplace(Activity activity, boolean isReplace) {
        return false;
    }

    public void closeCocos() {
    }

    /** The screen for live classes; here an H5 page that loads the live url. */
    public Class<? extends Activity> getLiveActivityClass() {
        return Html5Activity.class;
    }
}
