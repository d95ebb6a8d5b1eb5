// Stand-in for the Facebook SDK's FacebookActivity, its login screen (sign-in is a service): it signs in at once with
// the account set in signedInAccount (a test or developer sets it; null: the user cancels) and finishes with the
// result LoginManager reads: RESULT_OK with the token, or RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static volatile AccessToken signedInAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken account = signedInAccount;
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("access_token", account.getToken())
                    .putExtra("application_id", account.getApplicationId()).putExtra("user_id", account.getUserId()));
        }
        finish();
    }
}
