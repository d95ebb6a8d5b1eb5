/*
 * Signs a user in to Firebase with a Google ID token or a Facebook access token taken from the
 * `para` map. On success it requests a fresh Firebase ID token for the signed-in user and passes
 * it to the listener, along with a JSON object holding the user's email. Failures reach the
 * listener as a null token with null params, except an existing-account collision, which sends a
 * JSON object carrying a code. Sign-in and token retrieval are both asynchronous Play Services
 * tasks, so the listener is called from their callbacks and not from `auth` itself.
 */
package cn.renvalio.login.firebase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.renvalio.kmm.utils.LogUtilsKt;
import cn.renvalio.router.services.FirebaseService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuthServer implements FirebaseService {

    private static final String FIREBASE_PROVIDER_ID_KEY = "firebaseProviderID";
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    /**
     * Key under which `auth` reports a failure code in the params object it gives the listener.
     */
    private static final String CODE_KEY = "code";

    /**
     * Nothing is set up here; `auth` and `logout` fetch `FirebaseAuth.getInstance()` each time
     * they need it.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * A null `firebaseProviderID` makes the string switch throw a NullPointerException. For
     * "facebook", a missing "accessToken" entry also throws, from `requireNonNull`, before the
     * listener is called.
     */
    @Override
    public void auth(Activity activity, String firebaseProviderID, Map<String, String> para, FirebaseListener listener) {
        AuthCredential credential;
        switch (firebaseProviderID) {
            case "google":
                String googleIDToken = para.get("idToken");
                // The Google credential is built from the ID token alone, with a null access
                // token; the token itself is passed through unchecked.
                credential = GoogleAuthProvider.getCredential(googleIDToken, null);
                break;
            case "facebook":
                String credentialAccessToken = Objects.requireNonNull(para.get(ACCESS_TOKEN_KEY));
                credential = FacebookAuthProvider.getCredential(credentialAccessToken);
                break;
            default:
                credential = null;
                break;
        }
        // Unknown provider ids never contact Firebase and are reported at once as (null, null).
        if (credential == null) {
            listener.authenticationResult(null, null);
            return;
        }
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Task<AuthResult> task = firebaseAuth.signInWithCredential(credential);
        // With the activity-scoped overload, the Tasks library removes this listener when the
        // activity stops, so the callback can be skipped if the activity stops first.
        task.addOnCompleteListener(activity, taskResult -> {
            if (taskResult.isSuccessful()) {
                // After a successful sign-in, the shared `FirebaseAuth` instance holds the
                // signed-in user.
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser != null) {
                    // Passing true forces a fresh ID token from the server rather than a cached
                    // one. A failed refresh reports (null, null).
                    Task<GetTokenResult> idTokenTask = currentUser.getIdToken(true);
                    idTokenTask.addOnSuccessListener(result -> {
                        String firebaseAuthCode = result.getToken();
                        // A null or empty token is reported as a failure instead of being sent on.
                        if (TextUtils.isEmpty(firebaseAuthCode)) {
                            listener.authenticationResult(null, null);
                            return;
                        }
                        JSONObject customParams = new JSONObject();
                        try {
                            // With org.json, putting a null email removes the key, so the object
                            // can reach the listener empty.
                            customParams.put("email", currentUser.getEmail());
                        } catch (JSONException e) {
                            LogUtilsKt.log(e);
                        }
                        listener.authenticationResult(firebaseAuthCode, customParams);
                    }).addOnFailureListener(e -> listener.authenticationResult(null, null));
                } else {
                    listener.authenticationResult(null, null);
                }
            } else {
                Exception exception = taskResult.getException();
                if (exception != null) {
                    Class<? extends Exception> exceptionClass = exception.getClass();
                    // The check uses exact class equality, so subclasses of the collision
                    // exception fall through to the generic failure.
                    if (exceptionClass == FirebaseAuthUserCollisionException.class) {
                        String message = ((FirebaseAuthUserCollisionException) exception).getMessage();
                        // Only a collision whose message begins with this text gets code 17012
                        // under `CODE_KEY`; any other collision is reported as (null, null).
                        if (message != null && message.startsWith("An account already exists with the same email address")) {
                            JSONObject customParams = new JSONObject();
                            try {
                                customParams.put(CODE_KEY, 17012);
                            } catch (JSONException e) {
                                LogUtilsKt.log(e);
                            }
                            listener.authenticationResult(null, customParams);
                            return;
                        }
                    }
                }
                listener.authenticationResult(null, null);
            }
        });
    }

    //退登錄
    @Override
    public void logout() {
        // Any exception thrown by `signOut` is caught and discarded, so `logout` never throws.
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception exception) {
        }
    }
}
