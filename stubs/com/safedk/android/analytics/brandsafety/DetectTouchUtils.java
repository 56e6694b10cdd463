/* Stand-in for SafeDK's touch hook: logs each touch that an activity dispatches. */
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d("SafeDK", "activityOnTouch " + sdkPackage + " " + event.getAction());
    }
}
