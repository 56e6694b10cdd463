/*
 * Stand-in for Google's consent service entry (see ConsentInformation): a required form is shown
 * and answered, which obtains consent.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.sInstance;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation info = ConsentInformation.sInstance;
            synchronized (info) {
                // No form is shown here: required consent just becomes obtained, while the real
                // platform waits for the user's answer.
                if (info.status == ConsentInformation.ConsentStatus.REQUIRED) {
                    Log.d("UMP", "consent form shown and answered");
                    info.status = ConsentInformation.ConsentStatus.OBTAINED;
                }
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
