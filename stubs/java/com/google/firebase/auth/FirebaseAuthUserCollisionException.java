// Stand-in for firebase-auth's FirebaseAuthUserCollisionException (Firebase auth is a service): the credential's email
// or account already belongs to another user.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    private final String errorCode;

    public FirebaseAuthUserCollisionException(String code, String message) {
        super(message);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
