/*
 * Stand-in for Firebase's app object (Google's services can't be reached here): keeps the
 * application context that the other Firebase stand-ins read.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        sDefault = new FirebaseApp(context.getApplicationContext());
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return sDefault;
    }

    public Context getApplicationContext() {
        return context;
    }
}
