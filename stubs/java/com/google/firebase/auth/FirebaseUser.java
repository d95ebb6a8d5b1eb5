// Stand-in for firebase-auth's FirebaseUser (Firebase auth is a service): a user of the project; each ID token asked
// for with forceRefresh is a new one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String providerId;
    private String idToken;
    private int issued;

    FirebaseUser(String uid, String email, String providerId) {
        this.uid = uid;
        this.email = email;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Exception failure = forceRefresh ? FirebaseAuth.getInstance().takeRefreshFailure() : null;
        if (failure != null) return Tasks.forException(failure);
        if (idToken == null || forceRefresh) idToken = "fbid." + uid + "." + (++issued);
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
