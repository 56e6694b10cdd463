/*
 * Wraps Firebase Remote Config behind a lazily created singleton. init sets a two-second minimum
 * fetch interval and the defaults from the remote_config_defaults XML resource, then fetches and
 * activates values and logs whether that succeeded. The static getRemont reads straight from
 * FirebaseRemoteConfig and returns an empty string for keys absent from both the activated and the
 * default values.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.hdsoul.minisurvival.android.R;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RemoteConfig {


    private static RemoteConfig mInstace;


    public static RemoteConfig getInstance() {
        if (mInstace == null) {
            mInstace = new RemoteConfig();
        }
        return mInstace;
    }

    public void init() {
        loadRemoteConfig();
    }

    public static String getRemont(String key) {
        String value = "";
        Map<String, FirebaseRemoteConfigValue> map = FirebaseRemoteConfig.getInstance().getAll();
        if (map.containsKey(key)) {
            value = FirebaseRemoteConfig.getInstance().getString(key);
        }
        Log.d("RemoteConfig", value);
        return value;
    }

    private void loadRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(2)
            .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(Cocos2dxHelper.getActivity(), task -> {
                Log.d("RemoteConfig", String.valueOf(task.isSuccessful()));
            });
    }
    /**
     * 定位
     */
    public void loadLocation(){

    }
}
