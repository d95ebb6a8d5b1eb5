// Stand-in for firebase-auth's GetTokenResult (Firebase auth is a service): a Firebase ID token.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
