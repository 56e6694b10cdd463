/*
 * Keeps one shared holder of the game's activity and turns native events into script calls.
 * AppActivity registers itself through init in onCreate, and getActivity and getContext return
 * null until then.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Holds the game's activity for the Soul classes and hands their events to the script side.
 */
public class SDKWrapper {
    private static SDKWrapper mInstace;
    private AppActivity mActivity;

    public static SDKWrapper getInstance() {
        if (mInstace == null) {
            mInstace = new SDKWrapper();
        }
        return mInstace;
    }

    public void init(AppActivity activity) {
        mActivity = activity;
    }

    public AppActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * JSONObject.quote escapes and quotes both strings, so name a with data b evaluates
     * SDKWrapper.event("a","b"); on the script side.
     */
    public void event(String name, String data) {
        Cocos2dxJavascriptJavaBridge.evalString("SDKWrapper.event(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ");");
    }
}
