// Stand-in for firebase-auth's AuthResult (Firebase auth is a service).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
