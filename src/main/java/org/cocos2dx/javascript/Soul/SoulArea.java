package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import org.cocos2dx.javascript.Soul.notchlib.impl.AndroidPNotchScreen;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Lets the game's window draw into the screen's cut-out and keeps the cut-out's height in pixels
 * (the tallest one; 0 when there is none, and below API 28, where AndroidPNotchScreen is not valid).
 */
public class SoulArea {
    private static SoulArea mInstance;
    private int mAreaHeight = 0;

    public static SoulArea getInstance() {
        if (mInstance == null) {
            mInstance = new SoulArea();
        }
        return mInstance;
    }

    private SoulArea() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Activity activity = Cocos2dxHelper.getActivity();
        AndroidPNotchScreen notchScreen = new AndroidPNotchScreen();
        activity.runOnUiThread(() -> {
            notchScreen.setDisplayInNotch(activity);
            notchScreen.getNotchRect(activity, rects -> {
                if (rects != null) {
                    for (Rect rect : rects) {
                        mAreaHeight = Math.max(mAreaHeight, rect.height());
                    }
                }
            });
        });
    }

    public int getAreaHeight() {
        return mAreaHeight;
    }
}
