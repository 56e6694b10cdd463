/*
 * Stand-in for Firebase Auth (its servers can't be reached here): a sign-in with a credential makes
 * the current user, whose uid comes from the credential's token; an empty token is refused.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser user;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        Log.d("FirebaseAuth", "signInWithCredential " + credential.provider);
        if (credential.token == null || credential.token.isEmpty()) {
            return Task.forException(new IllegalArgumentException("credential without token"));
        }
        user = new FirebaseUser(credential);
        return Task.forResult(user);
    }

    public void signOut() {
        Log.d("FirebaseAuth", "signOut");
        user = null;
    }
}
