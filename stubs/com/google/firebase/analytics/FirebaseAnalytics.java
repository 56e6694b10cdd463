/*
 * Stand-in for Firebase Analytics (its servers can't be reached here): logged events and user
 * properties are recorded and logged.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();
    private static final Map<String, Bundle> sEvents = new HashMap<>();
    private static final Map<String, String> sProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void logEvent(String event, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + event + " " + params);
        synchronized (FirebaseAnalytics.class) {
            sEvents.put(event, new Bundle(params));
        }
    }

    public void setUserProperty(String key, String value) {
        Log.d("FirebaseAnalytics", "setUserProperty " + key + "=" + value);
        synchronized (FirebaseAnalytics.class) {
            sProperties.put(key, value);
        }
    }

    /** Test-only: the parameters last logged with this event, null if none. */
    public static synchronized Bundle logged(String event) {
        return sEvents.get(event);
    }

    /** Test-only: the user property's value, null if unset. */
    public static synchronized String property(String key) {
        return sProperties.get(key);
    }
}
