/*
 * Full-screen activity that loads a bundled HTML game from the app assets into a WebView and
 * exposes a JavaScript bridge to it. The game folder name arrives in the WEB_GAME_NAME intent
 * extra. Bridge calls let the page close the activity, ask for the reward state, and show
 * interstitial or rewarded ads while logging an analytics event with the given event id and
 * position. Each touch is passed to a touch-detection utility before normal dispatch.
 */
package org.cocos2dx.javascript.Soul;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.hdsoul.minisurvival.android.R;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulWebView extends AppCompatActivity {
    private String mWebGame = "";
    private AppCompatActivity that = null;

    /**
     * Applies the immersive flags only when hasFocus is true; onCreate calls it with true.
     */
    public static void NavigationBarStatusBar(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(UI_FLAGS);
        }
    }

    /**
     * Lays content out behind the system bars and hides both; with sticky immersive mode, bars
     * revealed by a swipe hide again on their own.
     */
    private static final int UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // hide navigation bar
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;                      // hide status bar

    public static final String WEB_GAME_NAME = "web_game_name";

    public class WebViewInteface{
        @JavascriptInterface
        public void onClickBack(){
            finish();
        }
        @JavascriptInterface
        public int isRewarded(){
            return SoulAd.getInstance().isRewarded();
        }
        @JavascriptInterface
        public void onShowInter(String evtid,String pos){
            SoulAd.getInstance().showInterstitial(pos);
            SoulEvnt.onEventObject(evtid,pos);
        }
        @JavascriptInterface
        public void onShowReward(String evtid,String pos){
            // The rewarded ad and its event are run on the SDK activity's UI thread, while
            // onShowInter calls straight from the bridge thread.
            SDKWrapper.getInstance().getActivity().runOnUiThread(()->{
                SoulAd.getInstance().playReward(pos);
                SoulEvnt.onEventObject(evtid,pos);
            });
        }
    }
    public void hide(){
        finish();
    }
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//生命周期
        setContentView(R.layout.soul_web_view);
        NavigationBarStatusBar(this, true);
        that = this;
        Intent intent = getIntent();
        if(intent!=null) {
            // The extra names a folder under assets/games.
            mWebGame = intent.getStringExtra(WEB_GAME_NAME);
            Log.e("SoulWebView",mWebGame);
            WebView webView = findViewById(R.id.soulwebview);

            WebSettings webSetting = webView.getSettings();
            // 支持Js
            webSetting.setJavaScriptEnabled(true);
            // 文件权限管理
            webSetting.setAllowContentAccess(true);
            // 允许文件访问
            webSetting.setAllowFileAccess(true);
            // 允许文件复杂的URl访问不同的源
            webSetting.setAllowFileAccessFromFileURLs(true);

            // 数据库
            webSetting.setDatabaseEnabled(true);
            webSetting.setGeolocationDatabasePath(getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath());
            webSetting.setDomStorageEnabled(true);

            webSetting.setGeolocationEnabled(true);

            // Page scripts reach these methods through the global object SoulWebGame.
            webView.addJavascriptInterface(new WebViewInteface(),"SoulWebGame");
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("file:///android_asset/games/"+mWebGame+"/index.html");
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Reports every touch under a fixed tag, then dispatches it as usual.
        DetectTouchUtils.activityOnTouch("org.coco2dx", me);
        return super.dispatchTouchEvent(me);
    }
}
