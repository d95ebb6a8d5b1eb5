/*
 * Hosts a Flutter screen on a cached engine and links the app's JSON-RPC client and server to a
 * FlutterRouter on that engine's messenger, so Dart code and native RPC handlers can call each
 * other. onCreate builds the links in both directions. onActivityResult later passes activity
 * results to the linked server before the normal fragment handling runs.
 */
package cn.renvalio.flutter.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.renvalio.commonlib.common.Injector
import cn.renvalio.commonlib.html5.jsonrpc.DefaultJsonRpcServer
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.flutter.rpc.FlutterJsonRpcServer
import cn.renvalio.flutter.rpc.FlutterRouter

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache

class BaseFlutterFragment : FlutterFragment() {

    /**
     * Built on first use, under a lock. The engine must already be in FlutterEngineCache under the
     * id "my_engine", or the !! throws.
     */
    private val mRpcRouter: FlutterRouter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        val engine = FlutterEngineCache.getInstance().get("my_engine")
        FlutterRouter(engine!!.dartExecutor.binaryMessenger)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLog.i("lln", "onCreate : BaseFlutterFragment")
        Injector.getDefault().html5RpcClient.also {
            // Adds a FlutterJsonRpcServer to the server the Injector makes for this fragment (a new
            // one on each call). Client and server get this activity and the router, and the router
            // gets both back, so calls can travel either way.
            Injector.getDefault().html5RpcServer
                    .apply { addRpcServer(FlutterJsonRpcServer()) }
                    .also { s ->
                        it.activity = this.activity
                        s.activity = this.activity

                        it.jsonRpcRouter = mRpcRouter
                        s.jsonRpcRouter = mRpcRouter

                        mRpcRouter.jsonRpcClient = it
                        mRpcRouter.jsonRpcServer = s
                    }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reading jsonRpcServer here needs onCreate to have set it on the router, and the cast
        // expects a DefaultJsonRpcServer.
        val defaultJsonRpcServer = mRpcRouter.jsonRpcServer as DefaultJsonRpcServer
        defaultJsonRpcServer.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun withCachedEngine(engineId: String): FlutterFragment.CachedEngineFragmentBuilder = FlutterFragment.CachedEngineFragmentBuilder(BaseFlutterFragment::class.java, engineId)

        fun createFragmentWithCachedEngine(activity: Activity): BaseFlutterFragment {
            // Uses the same "my_engine" id that mRpcRouter looks up, so the fragment and its
            // router share one engine.
            return withCachedEngine("my_engine").build<BaseFlutterFragment>()
        }
    }
}
