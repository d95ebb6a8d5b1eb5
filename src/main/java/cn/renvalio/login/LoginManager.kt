/*
 * Holds the third-party login providers keyed by name and logs out of them. logout either logs out
 * only the platforms named in the "platform" array of params, or logs out every provider when that
 * array is missing or empty. It then always asks the Firebase auth service, if ARouter resolves
 * one, to log out.
 */
package cn.renvalio.login

import cn.renvalio.router.services.FirebaseService
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONArray
import org.json.JSONObject

object LoginManager {

    /**
     * If two providers report the same name, associateBy keeps the last one.
     */
    val thirdLoginMap by lazy {
        ThirdLogin.interfaces.associateBy { it.name() }
    }

    @JvmStatic
    @JvmOverloads
    fun logout(params: JSONObject? = null) {
        var arr: JSONArray? = null
        if (params != null) {
            arr = params.optJSONArray("platform")
        }
        // An exception from one provider stops the remaining provider logouts, but the Firebase
        // logout below still runs.
        try {
            //处理第三方登录
            if (arr != null && arr.length() != 0) {
                for (i in 0 until arr.length()) {
                    val platform = arr.getString(i)
                    thirdLoginMap[platform]?.logout()
                }
            } else {
                thirdLoginMap.values.forEach { it?.logout() }
            }
        } catch (e: Exception) {
        }
        //退出登录
        (ARouter.getInstance()
            .build("/firebase/auth_service")
            .navigation() as FirebaseService?)
            ?.logout()
    }


}
