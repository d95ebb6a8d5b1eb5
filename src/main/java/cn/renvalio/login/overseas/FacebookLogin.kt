/*
 * Starts a Facebook login by driving a hidden LoginButton and reports the result to a
 * ThirdLoginListener, either as a map of token fields or as an error code. appThirdLogin first
 * clears any existing session through logout, then finds or creates the button, registers a
 * callback on a shared CallbackManager, and clicks the button from code. The host activity must
 * forward its onActivityResult to this object, because the callback manager only fires the
 * registered callback after it receives that result.
 */
package cn.renvalio.login.overseas

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.GsonUtil
import cn.renvalio.login.ThirdLogin
import cn.renvalio.login.ThirdLoginListener
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton

/**
 **描述: facebook 登录
 */
class FacebookLogin : ThirdLogin {

    /**
     * Created on first use and reused for every login; the same instance receives activity results
     * in onActivityResult and passes them to the callback registered in appThirdLogin.
     */
    private val mCallbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    override fun appThirdLogin(activity: Activity, listener: ThirdLoginListener) {
        // Clearing the previous token and profile first makes each call start a new login instead
        // of reusing an existing session.
        logout()
        var loginButton: LoginButton? = activity.findViewById(R.id.btn_facebook)
        if (loginButton == null) {
            loginButton = LoginButton(activity)
            // The created button is attached to the activity's content at 1 by 0 pixels, so it is
            // in the view tree without taking visible space.
            val param = ViewGroup.LayoutParams(1, 0)
            activity.addContentView(loginButton, param)
            // The permissions and the callback are set only on a button created here; a button
            // found under btn_facebook is clicked as it is.
            loginButton.setPermissions("email", "public_profile")
            // Callback registration
            loginButton.registerCallback(
                mCallbackManager,
                object : FacebookCallback<LoginResult?> {
                    override fun onSuccess(loginResult: LoginResult?) {
                        if (loginResult != null) {
                            val accessToken = loginResult.accessToken
                            DLog.i("lln", "firebaseAuthWithFacebook: " + accessToken.token)
                            // A non-empty token yields a map with accessToken, openId from the
                            // user id, and data as the token serialized to JSON; an empty token or
                            // a null result is reported as CODE_FAIL.
                            if (accessToken.token.isNotEmpty()) {
                                val map = mutableMapOf<String, String?>()
                                map["accessToken"] = accessToken.token
                                map["openId"] = accessToken.userId
                                map["data"] = GsonUtil.toJson(accessToken)
                                listener.success(map)
                                Log.d("lln", "facebook:onSuccess:$loginResult")
                            } else {
                                listener.error(ThirdLoginListener.CODE_FAIL, "fail")
                            }
                        } else {
                            listener.error(ThirdLoginListener.CODE_FAIL, "fail")
                        }

                    }

                    override fun onCancel() {
                        listener.error(ThirdLoginListener.CODE_CANCEL, "cancel")
                    }

                    override fun onError(exception: FacebookException) {
                        listener.error(ThirdLoginListener.CODE_FAIL, exception.message)
                    }
                }
            )
        }

        // Clicking starts the SDK login flow, and its outcome arrives later through
        // onActivityResult.
        loginButton.callOnClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Pass the activity result back to the Facebook SDK
        mCallbackManager.onActivityResult(requestCode, resultCode, data)
        // Always false, whatever the request code, once the result has been handed to the SDK.
        return false
    }

    override fun logout() {
        LoginManager.getInstance().logOut()
        AccessToken.setCurrentAccessToken(null)
        Profile.setCurrentProfile(null)
    }

    override fun name(): String {
        return "facebook"
    }
}
