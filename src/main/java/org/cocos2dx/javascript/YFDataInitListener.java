/*
 * Receives the YFDataAgent init result. On success it sets YFDataComplete on
 * GlobalApplication.mIns and calls initSdkAllComplete, which proceeds only if an Adjust
 * attribution has also arrived; a failure is only logged.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

class YFDataInitListener implements AcquInitCallBack {

    final GlobalApplication application;

    YFDataInitListener(GlobalApplication application){
        this.application = application;
    }
    @Override
    public void onInitFailed(String message) {
        Log.d("YFDataAgent","初始化失败");
    }

    @Override
    public void onInitSuccess() {
        Log.d("YFDataAgent","初始化成功");
        GlobalApplication.mIns.YFDataComplete = true;
        GlobalApplication.mIns.initSdkAllComplete();
    }
}
