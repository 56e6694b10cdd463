/*
 * Stand-in for Firebase Remote Config (its servers can't be reached here): defaults come from the
 * app's defaults XML; a fetch reads the server's answer, a JSON object of key to value, from the
 * file named by the system property firebase.remoteconfig.file (no values when unset) and
 * activates it.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, FirebaseRemoteConfigValue> defaults = new HashMap<>();
    private final Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    /**
     * The settings are only logged, so the minimum fetch interval never throttles fetchAndActivate
     * here, unlike Remote Config, which serves cached values within that interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.d("RemoteConfig", "settings: minimum fetch interval " + settings.minimumFetchInterval + " s");
        return Task.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        String text = "", key = null;
        try (XmlResourceParser xml = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e == XmlPullParser.START_TAG) text = "";
                else if (e == XmlPullParser.TEXT) text = xml.getText();
                else if (e == XmlPullParser.END_TAG && xml.getName().equals("key")) key = text;
                else if (e == XmlPullParser.END_TAG && xml.getName().equals("value")) defaults.put(key, new FirebaseRemoteConfigValue(text));
            }
        } catch (Exception e) {
            return Task.forException(e);
        }
        Log.d("RemoteConfig", "defaults " + defaults.keySet());
        return Task.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("firebase.remoteconfig.file");
        Map<String, FirebaseRemoteConfigValue> fetched = new HashMap<>();
        try {
            if (file != null) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, new FirebaseRemoteConfigValue(json.getString(key)));
                }
            }
        } catch (Exception e) {
            return Task.forException(e);
        }
        active.clear();
        active.putAll(fetched);
        Log.d("RemoteConfig", "fetched " + active.keySet());
        // True here whenever any key was read, even if unchanged, while Remote Config gives false
        // when the fetched config was already active.
        return Task.forResult(!fetched.isEmpty());
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>(defaults);
        all.putAll(active);
        return all;
    }

    public String getString(String key) {
        FirebaseRemoteConfigValue value = getAll().get(key);
        return value == null ? "" : value.asString();
    }
}
