/*
 * Turns flat JSON strings sent from the game into analytics calls. Each key becomes a string
 * parameter, sent to the i0.g_2 methods, to Firebase Analytics, or as Adjust partner parameters. A
 * JSON parse failure is only logged. What gets skipped differs by method: the g_2 and Firebase
 * calls sit inside the try, while the Adjust call does not. The g_2 and Firebase methods fetch
 * their instances through Cocos2dxActivity's context on each call.
 */
package org.cocos2dx.javascript.Soul;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import i0.g_2;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SoulEvnt {
    /**
     * The same keys feed two containers, a HashMap for g_2.I and a Bundle for Firebase, so both
     * receive identical string parameters.
     */
    public static void onEventObject(String event, String info) {

        String TAG = "YF";

        System.out.println(TAG + "_LOG:【埋点 " + TAG + " 事件】" + event);
        try {

            HashMap<String, String> mapValues = new HashMap<>();
            JSONObject json = new JSONObject(info);
            Iterator<String> iterator = json.keys();
            Bundle params = new Bundle();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optString turns every value into text, so {"lvl":3} becomes "lvl" mapped to "3".
                // A null value becomes the empty default.
                String value = json.optString(key, "");
                mapValues.put(key, value);
                // Firebase
                params.putString(key, value);
                System.out.println(TAG + "_LOG:【埋点 " + TAG + " 参数】" + key + " ====> " + value);
            }

            // Both sends sit inside the try block, so malformed info sends neither event.
            g_2.I(event, mapValues);
            // Firebase
            event_firebase_map(event, params);
        } catch (JSONException e) {
            Log.e("firebase", "JSON parse error: " + e.getMessage());
        }
    }

    /**
     * Passes the map unchanged to g_2.N. trackUserSet is the JSON-string entry point for this
     * wrapper.
     */
    public static void _trackUserSet(HashMap<String, String> map) {
        g_2.N(map);

    }

    public static void _trackUserAdd(HashMap<String, String> map) {
        g_2.M(map);
    }

    public static void _trackUserSetOnce(HashMap<String, String> map) {
        g_2.O(map);
    }

    /**
     * Parses info the same way as onEventObject but forwards only to _trackUserAdd, with no
     * Firebase call. On invalid JSON, nothing is forwarded.
     */
    public static void trackUserAdd(String info) {
        String TAG = "YF";
        try {

            HashMap<String, String> mapValues = new HashMap<>();
            JSONObject json = new JSONObject(info);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.optString(key, "");
                mapValues.put(key, value);
                System.out.println(TAG + "_LOG:trackUserAdd【埋点 " + TAG + " 参数】" + key + "====>" + value);
            }
            _trackUserAdd(mapValues);
        } catch (JSONException e) {
            Log.e("firebase", "JSON parse error: " + e.getMessage());
        }

    }

    /**
     * Same parsing as trackUserAdd, but the map goes to _trackUserSet.
     */
    public static void trackUserSet(String info) {
        String TAG = "YF";
        try {

            HashMap<String, String> mapValues = new HashMap<>();
            JSONObject json = new JSONObject(info);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.optString(key, "");
                mapValues.put(key, value);
                System.out.println(TAG + "_LOG:trackUserSet【埋点 " + TAG + " 参数】" + key + "====>" + value);
            }
            _trackUserSet(mapValues);
        } catch (JSONException e) {
            Log.e("firebase", "JSON parse error: " + e.getMessage());
        }

    }

    /**
     * Same parsing as trackUserAdd, but the map goes to _trackUserSetOnce.
     */
    public static void trackUserSetOnce(String info) {
        String TAG = "YF";
        try {

            HashMap<String, String> mapValues = new HashMap<>();
            JSONObject json = new JSONObject(info);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.optString(key, "");
                mapValues.put(key, value);
                System.out.println(TAG + "_LOG:trackUserSetOnce【埋点 " + TAG + " 参数】" + key + "====>" + value);
            }
            _trackUserSetOnce(mapValues);
        } catch (JSONException e) {
            Log.e("firebase", "JSON parse error: " + e.getMessage());
        }
    }


    /**
     * Sends a Firebase event named "Login" with an empty Bundle.
     */
    public static void init() {

        Bundle params = new Bundle();
        SoulEvnt.event_firebase_map("Login", params);
    }


    public static void firebaseSetUserProperties(String key, String values) {
        Log.d("FireBase", "firebaseSetUserProperties: " + key + " " + values);
        // Logs the key and value, then passes both as they are to FirebaseAnalytics.
        FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setUserProperty(key, values);
    }

    /**
     * Both onEventObject and init send their events through here. The Bundle is logged before
     * sending.
     */
    public static void event_firebase_map(String event, Bundle params) {
        Log.d("event_firebase_map_event", event);
        Log.d("event_firebase_map_param", params.toString());
        FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).logEvent(event, params);
    }

    public static void event_um(String event, String info) {

    }


    public static void event_adjust(String event) {
        // Delegates with null params, so the event is tracked without partner parameters.
        event_adjust(event, null);
    }

    public static void event_adjust(String event, String params) {
        AdjustEvent adjustEvent = new AdjustEvent(event);

        // Null or empty params skip parsing. Invalid JSON is logged, but any keys already added
        // are kept and the event is still tracked below, because trackEvent sits outside the try.
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject json = new JSONObject(params);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = json.optString(key, "");
                    adjustEvent.addPartnerParameter(key, value);
                }
            } catch (JSONException e) {
                Log.e("firebase", "JSON parse error: " + e.getMessage());
            }
        }

        Adjust.trackEvent(adjustEvent);
        Log.d("event_adjust_eventname", event);
        // Params are logged only when present, because null would be passed to Log.d otherwise.
        if (params != null) {
            Log.d("event_adjust_customData", params);
        }

    }


    /**
     * Uses a fixed event token. Price and unit go unchanged to setRevenue, and the order id is
     * attached before tracking.
     */
    public static void event_revenue(String orderId, double price, String unit) {

        AdjustEvent adjustEvent = new AdjustEvent("ar23br");
        adjustEvent.setRevenue(price, unit);
        adjustEvent.setOrderId(orderId);
        Adjust.trackEvent(adjustEvent);

        Log.d("ADJUST", "event_revenue：" + orderId);
        Log.d("ADJUST", "unit：" + unit);
        Log.d("ADJUST", "price：" + Double.toString(price));
    }
}
