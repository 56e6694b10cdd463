/* Stand-in for Firebase Auth's FacebookAuthProvider (its servers can't be reached here). */
package com.google.firebase.auth;

public class j_2 {
    public static g_2 a(String accessToken) {
        return new g_2("facebook.com", accessToken);
    }
}
