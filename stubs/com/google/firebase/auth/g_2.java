/* Stand-in for Firebase Auth's AuthCredential (its servers can't be reached here): provider and token. */
package com.google.firebase.auth;

public class g_2 {
    final String provider;
    final String token;

    g_2(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
