/* Stand-in for Google Sign-In's account (Play services can't run here). */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.List;

public class GoogleSignInAccount {
    private final String idToken;
    private final String displayName;
    /** The scopes granted at sign-in. */
    final List<Scope> scopes;

    GoogleSignInAccount(String idToken, String displayName, Scope... scopes) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.scopes = Arrays.asList(scopes);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
