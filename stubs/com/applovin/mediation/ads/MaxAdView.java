/* Stand-in for AppLovin MAX's banner view (can't run here): a real view whose loads fill through MaxAd. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void startAutoRefresh() {
        Log.d("AppLovinSdk", "startAutoRefresh " + adUnitId);
    }

    public void loadAd() {
        MaxAd.load(adUnitId, MaxAdFormat.BANNER, listener, null);
    }
}
