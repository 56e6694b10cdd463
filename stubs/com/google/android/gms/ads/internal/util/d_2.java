/* Stand-in for a Google Mobile Ads window helper under its shrunk name (can't be had here): sets the cut-out mode. */
package com.google.android.gms.ads.internal.util;

import android.util.Log;
import android.view.WindowManager;

public class d_2 {
    public static void a(WindowManager.LayoutParams attributes, int mode) {
        Log.d("d_2", "layoutInDisplayCutoutMode " + mode);
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
