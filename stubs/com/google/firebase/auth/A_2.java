/* Stand-in for Firebase Auth's GoogleAuthProvider (its servers can't be reached here). */
package com.google.firebase.auth;

public class A_2 {
    public static g_2 a(String idToken, String accessToken) {
        return new g_2("google.com", idToken);
    }
}
