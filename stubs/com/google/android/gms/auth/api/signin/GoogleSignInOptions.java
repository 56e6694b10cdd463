/* Stand-in for Google Sign-In's options (Play services can't run here): the scopes and server client id asked. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new Scope("openid"), new Scope("profile"));
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new Scope("https://www.googleapis.com/auth/games_lite"));

    private final List<Scope> scopes = new ArrayList<>();
    private String serverClientId;

    private GoogleSignInOptions(Scope... scopes) {
        this.scopes.addAll(Arrays.asList(scopes));
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    @Override
    public String toString() {
        return scopes + " serverClientId=" + serverClientId;
    }

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            // Only base's scopes are copied here, and its server client id is not, unlike the Play
            // services builder, which starts from all of base's settings.
            options.scopes.addAll(base.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return requestScopes(new Scope("email"));
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            options.scopes.add(scope);
            options.scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
