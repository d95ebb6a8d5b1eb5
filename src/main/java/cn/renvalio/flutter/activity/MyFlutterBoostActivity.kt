/*
 * Hosts one FlutterBoost fragment inside a plain activity and connects it to the app's shared
 * JSON-RPC client and server. onCreate makes sure the Flutter engine exists, then attaches the
 * fragment built from the launching intent's url, uniqueId and arguments. It then builds a
 * FlutterRouter on the engine's binary messenger and links it both ways with the injector's RPC
 * client and server. Sticky RpcMsgParamsEvent posts on EventBus are fed into that router, and the
 * static FlutterRouter.router follows whichever page resumed last. Back press and several
 * lifecycle callbacks are passed on to the fragment.
 */
package cn.renvalio.flutter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import cn.renvalio.base.model.MessageEvent
import cn.renvalio.commonlib.common.BaseActivity
import cn.renvalio.commonlib.common.Injector
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer
import cn.renvalio.commonlib.model.messageevent.RpcMsgParamsEvent
import cn.renvalio.commonlib.utils.Envi
import cn.renvalio.commonlib.utils.LocaleUtils
import cn.renvalio.flutter.FlutterConstant
import cn.renvalio.flutter.FlutterManager
import cn.renvalio.flutter.fragment.MyFlutterFragment
import cn.renvalio.flutter.rpc.FlutterJsonRpcServer
import cn.renvalio.flutter.rpc.FlutterRouter
import cn.renvalio.flutter.rpc.R
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class MyFlutterBoostActivity : BaseActivity() {

    private val mTAG = "HHFragment"

    /**
     * Null until showFragment runs; after recreation it is taken back from the fragment manager by
     * mTAG instead of being built again.
     */
    private var mHHFragment: FlutterBoostFragment? = null

    /**
     * Assigned in onCreate after the engine check, so anything that reads it before then throws.
     */
    protected lateinit var mRpcRouter: FlutterRouter

    private val fm: FragmentManager by lazy {
        supportFragmentManager
    }

    /**
     * Begun once on first access; both branches of showFragment commit through this same
     * transaction.
     */
    private val transaction: FragmentTransaction by lazy {
        fm.beginTransaction()
    }

    fun getHHFragment(): FlutterBoostFragment? {
        return mHHFragment
    }

    /**
     * The base reports no lottie time; subclasses override this to supply one.
     */
    open fun getLottieTime(): Long {
        return 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The engine has to exist before the fragment is built against the cached engine and
        // before the router reads its binary messenger.
        if (FlutterManager.flutterEngine == null) {
            FlutterManager.initFlutterBoost()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activiy_my_flutter)
        showFragment()
        // If the engine is still null here, the router gets a null messenger.
        mRpcRouter =
            FlutterRouter(FlutterManager.flutterEngine?.dartExecutor?.binaryMessenger)
        val injector = Injector.getDefault()
        val rpcClient = injector.html5RpcClient
        val rpcServer = injector.html5RpcServer
        // Client and server each get this activity and the router, and the router gets both back,
        // so calls can travel in either direction.
        rpcServer.addRpcServer(FlutterJsonRpcServer())
        rpcClient.setActivity(this)
        rpcServer.setActivity(this)
        rpcClient.setJsonRpcRouter(mRpcRouter)
        rpcServer.setJsonRpcRouter(mRpcRouter)
        mRpcRouter.setJsonRpcClient(rpcClient)
        mRpcRouter.setJsonRpcServer(rpcServer)
        // The check is needed because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        Envi.showEnvBtn(this)

        FlutterRouter.router = mRpcRouter
    }

    private fun showFragment() {
        // A missing or non-Map arguments extra becomes an empty map instead of failing.
        val params: Map<String?, Any?> =
            intent.getSerializableExtra(FlutterConstant.arguments) as? Map<String?, Any?> ?: emptyMap()
        var uniqueId = intent.getStringExtra(FlutterConstant.uniqueId)
        var url = intent.getStringExtra(FlutterConstant.url)
        mHHFragment = fm.findFragmentByTag(mTAG) as FlutterBoostFragment?
        if (mHHFragment == null) {
            mHHFragment = FlutterBoostFragment.CachedEngineFragmentBuilder(
                MyFlutterFragment::class.java
            )
                .destroyEngineWithFragment(false)
                .uniqueId(uniqueId)
                .url(url)
                .urlParams(params)
                .build()
        }
        mHHFragment?.let {
            // A new fragment is added to fl_layout under mTAG; one found by tag is only shown, and
            // commitAllowingStateLoss lets either commit run after state is saved.
            if (!it.isAdded) {
                transaction.add(R.id.fl_layout, it, mTAG).show(it).commitAllowingStateLoss()
            } else {
                transaction.show(it).commitAllowingStateLoss()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The locale stored under se-locale wraps the base context, so resources load in that
        // language.
        val locale = LocalStorage.getInstance().get("se-locale")
        super.attachBaseContext(LocaleUtils.wrapLocale(newBase, locale))
    }

    /**
     * Results reach the RPC server before super, and the cast assumes the router's server is a
     * DefaultJsonRpcServer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (mRpcRouter.getJsonRpcServer() as DefaultJsonRpcServer).onActivityResult(
            requestCode,
            resultCode,
            data
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sticky, so an event posted before registration in onCreate is still delivered; any event
     * that is not an RpcMsgParamsEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: MessageEvent?) {
        if (event is RpcMsgParamsEvent) {
            mRpcRouter.messageDispatch(event.jsonObject)
        }
    }

    override fun onResume() {
        super.onResume()
        // The Flutter page on top is the one Dart calls reach.
        FlutterRouter.router = mRpcRouter
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Clears the static router set in onCreate if it is still this page's, so nothing dispatches to a destroyed activity.
        if (FlutterRouter.router === mRpcRouter) FlutterRouter.router = null
        super.onDestroy()
    }

    /**
     * The fragment handles back press on its own.
     */
    override fun onBackPressed() {
        mHHFragment?.onBackPressed()
    }

    override fun onPostResume() {
        super.onPostResume()
        mHHFragment?.onPostResume()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            mHHFragment?.onNewIntent(it)
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        mHHFragment?.onUserLeaveHint()
    }
}
