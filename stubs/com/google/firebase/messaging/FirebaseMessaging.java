/*
 * Stand-in for Firebase Cloud Messaging (its servers can't be reached here).
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private static boolean sAutoInit;

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        Log.d("FirebaseMessaging", "setAutoInitEnabled " + enabled);
        sAutoInit = enabled;
    }

    /** Test-only: whether auto-init was last set on. */
    public static boolean autoInit() {
        return sAutoInit;
    }
}
