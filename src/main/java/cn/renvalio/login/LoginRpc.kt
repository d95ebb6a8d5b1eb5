/*
 * A JSON-RPC server that exposes third-party login. Platform queries are answered from
 * LoginManager's provider map. app.thirdLogin starts a provider login on the host activity and
 * replies later from the listener callback, either directly with the provider's data or after
 * trading it through the Firebase auth service. curThirdLogin links appThirdLogin to
 * onActivityResult, so the login must be started before the activity result arrives. Failed logins
 * reply through sendLoginError, which puts the code and message in the result body. An unknown
 * platform or a null activity replies through sendErrorResponse with code -4.
 */
package cn.renvalio.login

import android.app.Activity
import android.content.Intent
import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse
import cn.renvalio.commonlib.html5.jsonrpc.RpcMethod
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.GsonUtil
import cn.renvalio.commonlib.utils.kotlin.toJson
import cn.renvalio.router.services.FirebaseService
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONException
import org.json.JSONObject

class LoginRpc : BaseJsonRpcServer() {

    companion object {
        private const val CODE = "code"
        private const val CODE_SUCCESS = 0
        private const val MESSAGE = "message"
        private const val DATA = "data"
        private const val OPEN_ID = "openId"
        private const val ACCESS_TOKEN_KEY = "accessToken"
    }

    /**
     * The provider last chosen by appThirdLogin; onActivityResult forwards results to it.
     */
    private var curThirdLogin: ThirdLogin? = null

    @RpcMethod("login.getPlatforms")
    @Throws(JSONException::class)
    fun getPlatforms(req: JsonRpcRequest): Boolean {
        val rsp = JsonRpcResponse(req)
        val result = JSONObject()
        // Platform names come out in the order of ThirdLogin.interfaces, because associateBy keeps
        // insertion order.
        result.put("platforms", org.json.JSONArray(LoginManager.thirdLoginMap.keys))
        rsp.resultObj = result
        writeResponse(rsp)
        return true
    }

    @RpcMethod("login.isSupport")
    fun loginIsSupport(req: JsonRpcRequest): Boolean {
        // optString returns "" when the platform is missing.
        val platform = req.params.optString("platform");
        val isSupported = LoginManager.thirdLoginMap.containsKey(platform)
        val resp = JsonRpcResponse(req)
        resp.resultObj = isSupported
        writeResponse(resp)
        return true
    }

    /**
     * Same behavior as app.thirdLogin.
     */
    @RpcMethod("login.getAuth")//兼容 login.getAuth 方法
    fun loginGetAuth(req: JsonRpcRequest): Boolean {
        return appThirdLogin(req)
    }

    @RpcMethod("app.thirdLogin")
    fun appThirdLogin(req: JsonRpcRequest): Boolean {
        val thirdLoginFrom = req.params.optString("thirdLoginFrom")
        val type = req.params.optString("type")
        val auth = LoginManager.thirdLoginMap[thirdLoginFrom]
        if (auth != null) {
            // This is stored before the activity check, so it is set even when the request then
            // fails because the activity is null.
            curThirdLogin = auth
            if (activity == null) {
                sendErrorResponse(req, -4, "activity is null")
                return true
            }
            auth.appThirdLogin(activity, object : ThirdLoginListener {
                override fun success(map: Map<String, String?>?) {
                    //firebase 代理
                    val authService =
                        ARouter.getInstance().build("/firebase/auth_service").navigation()
                            .let { it as FirebaseService? }
                    // The Firebase path is used only when the service resolves and type is exactly
                    // "firebase". Otherwise the provider map is returned directly.
                    if (authService != null && type == "firebase") {
                        authService.auth(
                            activity,
                            thirdLoginFrom,
                            map
                        ) { accessToken: String?, jsonData: JSONObject? ->
                            if (accessToken.isNullOrEmpty()) {
                                // A null or empty token replies with the code from jsonData, or
                                // CODE_FAIL when jsonData is null.
                                sendLoginError(
                                    req,
                                    jsonData?.getInt("code") ?: ThirdLoginListener.CODE_FAIL,
                                    "firebase error"
                                )
                            } else {
                                val rsp = JsonRpcResponse(req)
                                // The result starts from the provider's map serialized with Gson.
                                // The put calls that follow overwrite any keys with the same name.
                                val result = JSONObject(GsonUtil.toJson(map))
                                result.put(CODE, CODE_SUCCESS)
                                result.put(MESSAGE, "success")
                                result.put(ACCESS_TOKEN_KEY, accessToken)
                                result.put(DATA, jsonData)
                                rsp.result = result
                                writeResponse(rsp)
                                EventUtil.addEventIts(
                                    "info",
                                    "app",
                                    "thirdLogin",
                                    mapOf(
                                        "thirdLogin" to thirdLoginFrom,
                                        "code" to 0
                                    )
                                )
                            }
                        }
                    } else {
                        val rsp = JsonRpcResponse(req)
                        val result = JSONObject(GsonUtil.toJson(map))
                        result.put(CODE, CODE_SUCCESS)
                        result.put(MESSAGE, "success")
                        // The token and openid are read from the map keys "accessToken" and
                        // "openId"; missing values become "".
                        result.put(ACCESS_TOKEN_KEY, map?.get(ACCESS_TOKEN_KEY) ?: "")
                        result.put(OPEN_ID, map?.get(OPEN_ID) ?: "")
                        // data holds the whole provider map again as a nested object, or null when
                        // the map is null.
                        result.put(DATA, map?.let { JSONObject(it.toJson()) })
                        rsp.result = result
                        writeResponse(rsp)
                        EventUtil.addEventIts(
                            "info",
                            "app",
                            "thirdLogin",
                            mapOf("thirdLogin" to thirdLoginFrom, "code" to 0)
                        )
                    }
                }

                // Provider failures are both answered and logged as an event with the provider's
                // code, while successes are logged with code 0.
                override fun error(code: Int, msg: String?) {
                    sendLoginError(req, code, msg)
                    EventUtil.addEventIts(
                        "info",
                        "app",
                        "thirdLogin",
                        mapOf("thirdLogin" to thirdLoginFrom, "code" to code)
                    )
                }
            })
        } else {
            sendErrorResponse(req, -4, "non-supported platform")
        }
        return true
    }

    @RpcMethod("app.userLogout")
    fun appUserLogout(request: JsonRpcRequest?): Boolean {
        DLog.i("lln", "flutter appUserLogout : ")
        LoginManager.logout(request?.params)
        sendNullResponse(request)
        // Unlike the other handlers, this returns false after already sending an empty response.
        return false
    }

    @RpcMethod("login.logout")
    fun loginLogout(request: JsonRpcRequest?): Boolean {
        return appUserLogout(request)
    }


    /**
     * 验证成功，返回token
     */
    @RpcMethod("user.verifyReceive")
    fun userVerifyReceive(request: JsonRpcRequest?): Boolean {
        // A missing or empty token sends no response and leaves the activity open.
        val token = request?.params?.optString("token")
        if (token != null && token.isNotEmpty()) {
            val intent = Intent()
            intent.putExtra("token", token);
            activity.setResult(Activity.RESULT_OK, intent);
            activity?.finish()
        }
        return true
    }

    /**
     * The error goes in the normal result body as code and message, so callers read success and
     * failure from the same fields.
     */
    fun sendLoginError(req: JsonRpcRequest?, errCode: Int, msg: String?) {
        val rsp = JsonRpcResponse(req)
        val result = JSONObject()
        result.put(CODE, errCode)
        result.put(MESSAGE, msg)
        rsp.result = result
        writeResponse(rsp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false when no login has been started yet.
        return curThirdLogin?.onActivityResult(requestCode, resultCode, data) ?: false;
    }
}
