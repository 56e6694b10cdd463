/*
 * Serves as the Android application object: it installs MultiDex, starts Adjust and the
 * YFDataAgent SDK, and derives a user ad-type tag from the attribution campaign once both SDKs
 * have reported. The Adjust attribution listener and YFDataInitListener.onInitSuccess each set one
 * flag on the shared instance mIns and then call initSdkAllComplete, so the tagging runs on
 * whichever callback arrives second. The campaign fields and the tag go to Firebase user
 * properties and SoulEvnt user calls. The tag is also stored in Cocos2dx local storage under
 * UserAdType and sent as SDKWrapper events.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

import org.cocos2dx.javascript.Soul.SoulEvnt;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class GlobalApplication extends Application {

    /**
     * Set to the running instance in onCreate and used by YFDataInitListener.onInitSuccess to
     * reach the flags below.
     */
    static  GlobalApplication mIns;
    boolean AdjustComplete = false;
    boolean YFDataComplete = false ;
    /**
     * Assigned before AdjustComplete becomes true, so it is non-null whenever initSdkAllComplete
     * gets past its check.
     */
    AdjustAttribution mAttribution = null ;

    /**
     * Both SDK callbacks call this, and the flag check makes the earlier call do nothing. It can
     * run again later if Adjust reports a new attribution while the stored tag is still ALL.
     */
    void initSdkAllComplete(){

        if(AdjustComplete && YFDataComplete ){

            String campaign,adgroup,creative,network;

            campaign = mAttribution.campaign;
            adgroup = mAttribution.adgroup;
            creative = mAttribution.creative;
            network = mAttribution.network;

            // A Facebook install referrer overrides the Adjust values with its JSON fields one by
            // one. Any key missing from the JSON leaves the Adjust value in place.
            String fbInstallReferrer = mAttribution.fbInstallReferrer;
            if(fbInstallReferrer!=null && fbInstallReferrer.length()>0){
                JsonObject json = JsonParser.parseString(mAttribution.fbInstallReferrer).getAsJsonObject();
                if(json.has("fb_install_referrer_campaign_group_name")){
                    campaign = json.get("fb_install_referrer_campaign_group_name").getAsString();
                }
                if(json.has("fb_install_referrer_campaign_name")){
                    adgroup = json.get("fb_install_referrer_campaign_name").getAsString();
                }
                if(json.has("fb_install_referrer_adgroup_name")){
                    creative = json.get("fb_install_referrer_adgroup_name").getAsString();
                }
                if(json.has("fb_install_referrer_publisher_platform")){
                    network = json.get("fb_install_referrer_publisher_platform").getAsString();
                }
            }

            // The campaign is checked by substring, in order, so a campaign containing both IAA
            // and IAP is tagged IAA. For example, "US_IAP_VO" gives IAP, a campaign with only VO
            // gives VAP, and one with none of the markers stays ALL.
            String userAdType = "ALL";
            if(campaign.contains("IAA") ){
                userAdType = "IAA";
            }else if(campaign.contains("IAP")){
                userAdType = "IAP";
            }else if(campaign.contains("VO")){
                userAdType = "VAP";
            }else if(campaign.contains("PPE")){
                userAdType = "PPE";
            }

            // 设置用户属性 firebase
            SoulEvnt.firebaseSetUserProperties("campaign",campaign.length()==0?"unknow":campaign);
            // As with campaign, an empty adgroup or creative becomes "unknow", while network is
            // passed unchanged. UserAdType and Usercurrent both receive the same tag.
            SoulEvnt.firebaseSetUserProperties("adgroup",adgroup.length()==0?"unknow":adgroup);
            SoulEvnt.firebaseSetUserProperties("creative",creative.length()==0?"unknow":creative);
            SoulEvnt.firebaseSetUserProperties("network",network);
            SoulEvnt.firebaseSetUserProperties("UserAdType",userAdType);
            SoulEvnt.firebaseSetUserProperties("Usercurrent",userAdType);

            // 设置用户属性
            HashMap<String, String> mapC=new HashMap<>();
            // Each field is sent in its own single-entry map. The campaign, adgroup, creative and
            // network fields go through _trackUserSetOnce, and the two tag fields go through
            // _trackUserSet.
            mapC.put("campaign",campaign.length()==0?"unknow":campaign);
            SoulEvnt._trackUserSetOnce(mapC);

            HashMap<String, String> mapA=new HashMap<>();
            mapA.put("adgroup",adgroup.length()==0?"unknow":adgroup);
            SoulEvnt._trackUserSetOnce(mapA);

            HashMap<String, String> mapCr=new HashMap<>();
            mapCr.put("creative",creative.length()==0?"unknow":creative);
            SoulEvnt._trackUserSetOnce(mapCr);

            HashMap<String, String> mapN=new HashMap<>();
            mapN.put("network",network);
            SoulEvnt._trackUserSetOnce(mapN);

            HashMap<String, String> mapU=new HashMap<>();
            mapU.put("user_tag_first",userAdType);
            SoulEvnt._trackUserSet(mapU);

            HashMap<String, String> mapUc=new HashMap<>();
            mapUc.put("user_tag_current",userAdType);
            SoulEvnt._trackUserSet(mapUc);

            Log.d("UserAdType: ","UserAdType _ "+userAdType);
            Log.d("Global_delete: ",mAttribution.toString());

            // Adjust
            Cocos2dxLocalStorage.setItem("UserAdType",userAdType);
            // Once the tag stored just above is anything other than ALL, the attribution listener
            // in onCreate ignores later attribution changes.
            SDKWrapper.getInstance().event("SOUL_SDK_ADJUST_ATTRIBUTION",mAttribution.toString());
            SDKWrapper.getInstance().event("SOUL_SDK_USER_AD_TYPE",userAdType);
        }
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by the time onCreate touches the SDKs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 必须使用该行代码来加载Dex分包
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/javascript/GlobalApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        mIns = this ;
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        config.setLogLevel(LogLevel.WARN);
        Log.d("ADJUST","初始化ADJUST");
        // Forwards activity resume and pause to Adjust, because the SDK is started from the
        // application rather than from an activity.
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

             config.setOnEventTrackingSucceededListener(eventSuccess ->{
                 Log.d("ADJUST", "Event success callback called!");
                 Log.d("ADJUST", "Event success data: " + eventSuccess.toString());
             });
             // Returns early when a concrete tag (not ALL) is already stored, which keeps the tag
             // from an earlier run. A null attribution only reports ALL and leaves AdjustComplete
             // false, so initSdkAllComplete cannot proceed from this callback.
             config.setOnAttributionChangedListener(attribution ->{
                 if(Cocos2dxLocalStorage.hasKey("UserAdType")  && !Cocos2dxLocalStorage.getItem("UserAdType").equals("ALL")){
                     return;
                 }

                 if(attribution!=null){
                     mAttribution = attribution;
                     AdjustComplete = true;
                     initSdkAllComplete();
                 }else{
                     SDKWrapper.getInstance().event("SOUL_SDK_USER_AD_TYPE","ALL");
                 }

             });
             config.setOnEventTrackingFailedListener(eventFailure ->{
                 Log.d("ADJUST", "Event failure callback called!");
                 Log.d("ADJUST", "Event failure data: " + eventFailure.toString());
             });

        // 开启日志
        YFDataAgent.setLogSwitch(true);
        // 初始化
        YFDataAgent.init(this, new YFDataInitListener(this));


    }
    /**
     * Only resume and pause do any work; the other lifecycle methods are empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }


}
