/* Stand-in for SafeDK's logger (SafeDK watches ad SDKs; it can't run here): logs the line. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
