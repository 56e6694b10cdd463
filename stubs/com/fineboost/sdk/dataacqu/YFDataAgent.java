/*
 * Stand-in for the analytics SDK's agent (its servers can't be reached here): init has nothing
 * to reach, so it reports success at once.
 */
package com.fineboost.sdk.dataacqu;

import android.app.Application;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

public class YFDataAgent {
    public static void setLogSwitch(boolean on) {
        Log.d("YFDataAgent", "setLogSwitch " + on);
    }

    public static void init(Application application, AcquInitCallBack callBack) {
        Log.d("YFDataAgent", "init " + application.getPackageName());
        callBack.onInitSuccess();
    }
}
