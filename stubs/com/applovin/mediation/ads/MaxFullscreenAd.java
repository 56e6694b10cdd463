/*
 * Stand-in for what AppLovin MAX's full-screen ads share (can't run here): a load fills through
 * MaxAd; a show plays the loaded ad on the main thread (displayed, revenue paid, for a rewarded ad
 * user-rewarded, then hidden), and the unit is not ready again until its next load.
 */
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile MaxAd ad;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        Log.d("AppLovinSdk", adUnitId + " extra " + key + "=" + value);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        MaxAd.load(adUnitId, format, listener, loaded -> ad = loaded);
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        Log.d("AppLovinSdk", "showAd " + adUnitId + (shown == null ? ": not ready" : ""));
        if (shown == null) {
            return;
        }
        MaxAd.post(() -> {
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward());
            }
            listener.onAdHidden(shown);
        });
    }
}
