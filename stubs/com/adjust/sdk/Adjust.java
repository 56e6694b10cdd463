/*
 * Stand-in for the Adjust SDK (its attribution servers can't be reached here): events are recorded
 * and logged; at the first resume after onCreate the server's attribution answer is read from the
 * JSON file named by the system property adjust.attribution.file (organic when unset) and handed
 * to the config's attribution listener on the main thread.
 */
package com.adjust.sdk;

import android.util.Log;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final List<String> sTracked = new ArrayList<>();
    private static AdjustConfig sConfig;
    private static boolean sAttributionDue;
    private static String sAdid;

    public static void onCreate(AdjustConfig config) {
        Log.d("Adjust", "onCreate " + config.appToken + " " + config.environment);
        sConfig = config;
        sAttributionDue = true;
    }

    public static void onResume() {
        Log.d("Adjust", "onResume");
        if (!sAttributionDue) return;
        sAttributionDue = false;
        if (sConfig.attributionListener != null) sConfig.attributionListener.onAttributionChanged(attribution());
    }

    public static void onPause() {
        Log.d("Adjust", "onPause");
    }

    private static AdjustAttribution attribution() {
        AdjustAttribution a = new AdjustAttribution();
        String file = System.getProperty("adjust.attribution.file");
        if (file == null) {
            a.network = "Organic";
            return a;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
            a.campaign = json.optString("campaign");
            a.adgroup = json.optString("adgroup");
            a.creative = json.optString("creative");
            a.network = json.optString("network");
            a.fbInstallReferrer = json.optString("fbInstallReferrer");
        } catch (Exception e) {
            throw new IllegalStateException("attribution file " + file, e);
        }
        return a;
    }

    public static synchronized String getAdid() {
        if (sAdid == null) sAdid = UUID.randomUUID().toString().replace("-", "");
        return sAdid;
    }

    public static void trackEvent(AdjustEvent event) {
        track(event.toString());
        if (sConfig != null && sConfig.successListener != null) {
            sConfig.successListener.onFinishedEventTrackingSucceeded(new AdjustEventSuccess(event.token));
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue revenue) {
        track(revenue.toString());
    }

    private static synchronized void track(String what) {
        Log.d("Adjust", "track " + what);
        sTracked.add(what);
    }

    /** Test-only: what was tracked so far. */
    public static synchronized List<String> tracked() {
        return new ArrayList<>(sTracked);
    }
}
