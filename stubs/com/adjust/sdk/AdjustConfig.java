/*
 * Stand-in for Adjust's config (see Adjust): keeps the app token and the listeners.
 */
package com.adjust.sdk;

import android.content.Context;

/**
 * Keeps the token, environment and two listeners. It ignores the log level and drops the failure
 * listener, unlike the real SDK.
 */
public class AdjustConfig {
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;
    OnEventTrackingSucceededListener successListener;

    public interface OnAttributionChangedListener {
        void onAttributionChanged(AdjustAttribution attribution);
    }

    public interface OnEventTrackingSucceededListener {
        void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess);
    }

    public interface OnEventTrackingFailedListener {
        void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure);
    }

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        successListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
    }
}
