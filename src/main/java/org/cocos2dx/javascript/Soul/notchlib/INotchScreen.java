package org.cocos2dx.javascript.Soul.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * A way to learn the screen's notch (display cut-out) and let a window draw into it.
 */
public interface INotchScreen {
    boolean hasNotch(Activity activity);

    void setDisplayInNotch(Activity activity);

    void getNotchRect(Activity activity, NotchSizeCallback callback);

    interface NotchSizeCallback {
        void onResult(List<Rect> notchRects);
    }
}
