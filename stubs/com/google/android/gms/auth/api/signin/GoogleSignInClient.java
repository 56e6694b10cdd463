/*
 * Stand-in for Google Sign-In's client (Play services can't run here): the sign-in screen's intent,
 * silent sign-in from the kept account when it was granted this client's scopes, sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Log.d("GoogleSignIn", "sign-in screen for " + options);
        GoogleSignIn.asked = options;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        boolean granted = GoogleSignIn.hasPermissions(GoogleSignIn.last, options.getScopeArray());
        Log.d("GoogleSignIn", "silentSignIn: " + granted);
        return granted ? Task.forResult(GoogleSignIn.last)
                : Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
    }

    public Task<Void> signOut() {
        Log.d("GoogleSignIn", "signOut");
        GoogleSignIn.last = null;
        return Task.forResult(null);
    }
}
