/*
 * Stand-in for Google's consent service (UMP; its servers can't be reached here): an update
 * succeeds and makes consent required until the form obtains it; reset forgets it. Callbacks
 * run on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentInformation {
    static final ConsentInformation sInstance = new ConsentInformation();
    int status = ConsentStatus.UNKNOWN;

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public synchronized int getConsentStatus() {
        return status;
    }

    public synchronized void reset() {
        Log.d("UMP", "reset");
        status = ConsentStatus.UNKNOWN;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Log.d("UMP", "requestConsentInfoUpdate underAge=" + params.underAge);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (status == ConsentStatus.UNKNOWN) status = ConsentStatus.REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }
}
