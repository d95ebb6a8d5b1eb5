package cn.renvalio.router.services;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

import java.util.Map;

/**
 * Firebase sign-in provider, routed at "/firebase/auth_service": exchanges a platform's sign-in
 * result (providerId "google" or "facebook") for a Firebase ID token.
 */
public interface FirebaseService extends IProvider {
    void auth(Activity activity, String firebaseProviderID, Map<String, String> para, FirebaseListener listener);

    void logout();

    /** accessToken is the Firebase ID token, null on failure; data holds the email, or a failure's code. */
    interface FirebaseListener {
        void authenticationResult(String accessToken, JSONObject data);
    }
}
