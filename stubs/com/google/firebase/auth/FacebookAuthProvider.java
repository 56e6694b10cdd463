/* Stand-in for Firebase Auth's FacebookAuthProvider (its servers can't be reached here). */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
