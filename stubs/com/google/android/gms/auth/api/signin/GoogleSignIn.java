/*
 * Stand-in for Google Sign-In (Play services can't run here): reads the account from the sign-in
 * screen's result intent (String extras "idToken", "email", "displayName"), grants it the scopes that
 * the screen was started for, and keeps the one signed in last, process-wide, until a client signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public class GoogleSignIn {
    static GoogleSignInAccount last;
    /** The options of the sign-in screen started last. */
    static GoogleSignInOptions asked;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        boolean granted = account != null && account.scopes.containsAll(Arrays.asList(scopes));
        Log.d("GoogleSignIn", "hasPermissions " + Arrays.toString(scopes) + " " + granted);
        return granted;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        String email = data == null ? null : data.getStringExtra("email");
        String name = data == null ? null : data.getStringExtra("displayName");
        if (idToken == null && email == null && name == null) {
            Log.d("GoogleSignIn", "sign-in result: none (canceled)");
            return Task.forException(new ApiException(CommonStatusCodes.CANCELED));
        }
        Log.d("GoogleSignIn", "signed in: " + email + " " + name);
        last = new GoogleSignInAccount(idToken, name, asked.getScopeArray());
        return Task.forResult(last);
    }
}
