/*
 * Stand-in for an AppLovin MAX ad (can't run here): no network is reached; a load fills with an ad
 * of the unit whose revenue the stand-in keeps (0 unless a test set it), and calls back on the
 * main thread.
 */
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class MaxAd {
    private static final Map<String, Double> sRevenue = new HashMap<>();
    private static final Map<String, Integer> sFailures = new HashMap<>();

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    private MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /** Ads are shown without a placement name. */
    public String getPlacement() {
        return null;
    }

    /** Test-only: the revenue of the unit's ads from its next load on. */
    public static synchronized void setRevenue(String adUnitId, double revenue) {
        sRevenue.put(adUnitId, revenue);
    }

    /** Test-only: the unit's next count loads fail. */
    public static synchronized void failLoads(String adUnitId, int count) {
        sFailures.put(adUnitId, count);
    }

    /** One load of the unit; on the main thread loaded (if any) takes the ad, then the listener hears. */
    public static synchronized void load(String adUnitId, MaxAdFormat format, MaxAdListener listener, Consumer<MaxAd> loaded) {
        int fails = sFailures.getOrDefault(adUnitId, 0);
        sFailures.put(adUnitId, fails - 1);
        MaxAd ad = fails > 0 ? null : new MaxAd(adUnitId, format, sRevenue.getOrDefault(adUnitId, 0.0));
        Log.d("AppLovinSdk", "loadAd " + adUnitId + (ad == null ? ": no fill" : ": revenue " + ad.revenue));
        post(() -> {
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
                return;
            }
            if (loaded != null) {
                loaded.accept(ad);
            }
            listener.onAdLoaded(ad);
        });
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
