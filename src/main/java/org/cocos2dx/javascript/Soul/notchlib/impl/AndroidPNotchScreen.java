/*
 * Notch support for Android P and later, built on the platform DisplayCutout API. hasNotch always
 * reports true. getNotchRect reads the cutout rectangles after a post to the decor view and passes
 * them, or null, to the callback. setDisplayInNotch lets window content extend into the short-edge
 * cutout area.
 */
package org.cocos2dx.javascript.Soul.notchlib.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

import org.cocos2dx.javascript.Soul.notchlib.INotchScreen;

@TargetApi(Build.VERSION_CODES.P)
public class AndroidPNotchScreen implements INotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        return true;
    }

    @Override
    public void getNotchRect(Activity activity,final NotchSizeCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting defers the read until the view is attached, because getRootWindowInsets returns
        // null before that.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        callback.onResult(rects);
                        return;
                    }
                }
                // Null tells the callback that no insets or cutout were available; the callback
                // runs on the UI thread.
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        Window window = activity.getWindow();

        final WindowManager.LayoutParams attributes = window.getAttributes();
        // 让窗口内容可延伸到刘海区域
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        // Lays out full screen behind the status bar without hiding it.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
