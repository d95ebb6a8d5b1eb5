/*
 * Runs Google Sign-In and reports the signed-in account's ID token to a ThirdLoginListener.
 * appThirdLogin checks that Google Play services are available, signs out, stores the listener,
 * and launches the sign-in intent with a fixed request code. onActivityResult must then be called
 * with that result. It reads the account, reports success or failure, and clears the stored
 * listener, so each stored listener receives at most one report. The sign-in client is built
 * lazily from the application context and is shared by login and logout.
 */
package cn.renvalio.login.overseas

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.utils.GsonUtil
import cn.renvalio.login.ThirdLogin
import cn.renvalio.login.ThirdLoginListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class GoogleLogin : ThirdLogin {
    companion object {
        private const val RC_SIGN_IN = 9001
    }
    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    private val mGoogleSignInClient: GoogleSignInClient by lazy {
        // The ID token checked in onActivityResult is requested here with the
        // default_web_client_id resource, together with the email.
        GoogleSignIn.getClient(
            App.appContext, GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN
            )
                .requestIdToken(App.appContext.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        )
    }

    /**
     * Held only between launching the sign-in intent and handling its result; null means no login
     * is waiting.
     */
    private var listener: ThirdLoginListener? = null

    override fun appThirdLogin(activity: Activity, listener: ThirdLoginListener?) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(activity.application)
        // Any status other than SUCCESS ends the call with CODE_GMS_NO_INSTALL, and then no intent
        // is started and the listener is not stored.
        if (resultCode != ConnectionResult.SUCCESS) {
            listener?.error(ThirdLoginListener.CODE_GMS_NO_INSTALL, "no gms")
        } else {
            // Signing out first clears the previously chosen account before a new sign-in starts.
            logout()

            this.listener = listener
            val signInIntent = mGoogleSignInClient.signInIntent
            activity.startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A result with another request code is left for other handlers and returns false; a
        // matching code returns true whether sign-in succeeded or not.
        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when the sign-in task did not succeed, and the
                // catch below reports that as CODE_FAIL.
                val account = task.getResult(ApiException::class.java)
                if(account!=null){
                    val idToken = account.idToken
                    // Success needs a non-empty ID token; the map then carries idToken, openId
                    // from the account id, and the account serialized to JSON as data.
                    if (!TextUtils.isEmpty(idToken)) {
                        val map = mutableMapOf<String, String?>()
                        map["idToken"] = idToken
                        map["openId"] = account.id
                        map["data"] = GsonUtil.toJson(account)
                        listener?.success(map)
                    }
                    else{
                        listener?.error(ThirdLoginListener.CODE_FAIL, "fail")
                    }
                }
                else{
                    listener?.error(ThirdLoginListener.CODE_FAIL, "fail")
                }

            } catch (e: ApiException) {
                // Google Sign In failed
                listener?.error(ThirdLoginListener.CODE_FAIL, "fail")
            }
            // Clearing here, after every outcome, keeps a later result from reaching a listener
            // that has already been answered.
            listener = null
        }else{
            return false
        }
        return true
    }

    override fun logout() {
        mGoogleSignInClient.signOut()
    }

    override fun name(): String {
        return "google"
    }
}
