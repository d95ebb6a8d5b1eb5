// Stand-in for play-services-auth's sign-in screen (Google sign-in is a service): it signs in at once with the
// account set in signedInAccount (a test or developer sets it; null: the user cancels, status 12501) and finishes
// with the result GoogleSignIn reads. The ID token and email are given only when the options asked for them.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_EMAIL = "requestEmail";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final int SIGN_IN_CANCELLED = 12501;
    public static volatile GoogleSignInAccount signedInAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = signedInAccount;
        Intent request = getIntent();
        if (account == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED));
        } else {
            boolean idToken = request.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null;
            boolean email = request.getBooleanExtra(EXTRA_EMAIL, false);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, new GoogleSignInAccount(account.getId(),
                    idToken ? account.getIdToken() : null, email ? account.getEmail() : null)));
        }
        finish();
    }
}
