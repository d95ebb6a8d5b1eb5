// Stand-in for firebase-auth's FirebaseAuth (Firebase auth is a service; no network). The provider accounts it can
// verify are those added with addProviderAccount (a test or developer adds them): a credential's token must be one
// of them. The first sign-in with an email makes the user; the same email from another provider is refused with
// FirebaseAuthUserCollisionException, as a project with one account per email does. failNextTokenRefresh makes the
// next forced ID-token refresh fail, as a lost network does.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> providerAccounts = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;
    private Exception refreshFailure;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** A provider ("google.com", "facebook.com") account whose token signs in, with its email (may be null). */
    public synchronized void addProviderAccount(String providerId, String token, String email) {
        providerAccounts.put(providerId + " " + token, email == null ? "" : email);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = providerAccounts.get(credential.provider + " " + credential.token);
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
        }
        String key = email.isEmpty() ? credential.provider + " " + credential.token : email;
        FirebaseUser user = users.get(key);
        if (user != null && !user.providerId.equals(credential.provider)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                    "An account already exists with the same email address but different sign-in credentials."
                            + " Sign in using a provider associated with this email address."));
        }
        if (user == null) {
            user = new FirebaseUser("uid" + (users.size() + 1), email.isEmpty() ? null : email, credential.provider);
            users.put(key, user);
        }
        currentUser = user;
        FirebaseUser signedIn = user;
        return Tasks.forResult(() -> signedIn);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void failNextTokenRefresh(Exception e) {
        refreshFailure = e;
    }

    synchronized Exception takeRefreshFailure() {
        Exception e = refreshFailure;
        refreshFailure = null;
        return e;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
