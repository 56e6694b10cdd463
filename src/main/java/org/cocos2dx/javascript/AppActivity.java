package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.Soul.SoulAuth;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to SDKWrapper and forwards what the Soul classes need from it.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        SoulSdk.initGameCenter(mFrameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoulGameCenter.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Play Games sign-in's results go to SoulGameCenter only.
        if (requestCode != SoulGameCenter.RC_SIGN_IN) {
            SoulAuth.Instance().onActivityResult(requestCode, resultCode, data);
        }
        SoulGameCenter.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
