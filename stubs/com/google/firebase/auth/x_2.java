/* Stand-in for Firebase Auth's GetTokenResult (its servers can't be reached here). */
package com.google.firebase.auth;

public class x_2 {
    private final String token;

    x_2(String token) {
        this.token = token;
    }

    public String c() {
        return token;
    }
}
