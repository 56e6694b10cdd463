/*
 * Wraps the AppLovin MAX SDK so the game can set up, load and show rewarded, interstitial and
 * banner ads through one shared instance. initAds moves to the UI thread and starts SDK
 * initialization. The completion callback then creates the ad wrappers and fills two maps keyed by
 * ad unit id. When several units are present, playReward and showInterstitial pick the ready unit
 * with the highest recorded revenue. isRewarded and isCanInters report readiness to the caller as
 * 1 or 0. The maps are filled only after SDK initialization completes, so earlier queries see
 * empty maps.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Singleton that owns the rewarded and interstitial ad units, keyed by ad unit id, and one banner.
 * Call init() first, because it sets mActivity and mBanner, which the other methods use.
 */
public class SoulAd {
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static SoulAd mInstace;
    private Activity mActivity = null;
    private AppLovinSdk maxSdk = null;
    SoulBanner mBanner;

    public  static SoulAd getInstance() {
        if (mInstace == null) {
            mInstace = new SoulAd();
        }
        return mInstace;
    }

    public void debug(){
        AppLovinSdk.getInstance(mActivity).showMediationDebugger();
    }

    public void playReward(String adUnitId) {
        // Selection and playback run on the UI thread. The given adUnitId is handed to whichever
        // unit getMaxRevenueAd picks, not used to choose it, and nothing happens when no unit is
        // ready.
        mActivity.runOnUiThread(()->{
            SoulRewardedAd ad = getMaxRevenueAd();
            if (ad != null) {
                ad.playAd(adUnitId);
            }
        });
    }

    /**
     * Returns 1 as soon as any rewarded unit reports isShow, otherwise 0, which includes the case
     * where the map is still empty.
     */
    public int isRewarded(){
        for (Map.Entry<String, SoulRewardedAd> entry : rewardedAdMap.entrySet()) {
            if (entry.getValue().isShow()){
                return 1;
            }
        }

        return  0;
    }

    /**
     * The id must be one of the keys registered in initialize, either the rIds string or one of
     * the extra unit ids.
     */
    public void loadReward(String adUnitId){
        rewardedAdMap.get(adUnitId).loadAd();
    }

    public SoulRewardedAd getMaxRevenueAd() {
        SoulRewardedAd result = null;
        // Starting at -1 lets any ready unit with revenue 0 or more win; with A (ready, 0.5), B
        // (ready, 1.2) and C (not ready, 3.0), B is returned. Ties keep whichever comes first in
        // HashMap iteration order, which is unspecified.
        double revenue = -1;

        for (Map.Entry<String, SoulRewardedAd> entry : rewardedAdMap.entrySet()) {
            if (entry.getValue().isShow() && entry.getValue().revenue > revenue) {
                result = entry.getValue();
                revenue = entry.getValue().revenue;
            }
        }
        return result;
    }


    Map<String, SoulRewardedAd> rewardedAdMap = new HashMap<>();
    Map<String, SoulInterstitialAd> interstitialAdMap = new HashMap<>();
    private void initialize(String rIds, String iIds,String banner) {
        AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", mActivity);
        builder.setMediationProvider("max");
        // Ad objects are created only inside this callback, so load or show requests made before
        // SDK initialization completes find no units.
        AppLovinSdk.getInstance(mActivity).initialize(builder.build(), configuration ->{
            Log.d("SoulAd", "初始化Max聚合广告完成====");
            long totalmem = SoulSdk.getTotalMemory();
            // Devices with more memory also load the extra ad units
            boolean isLarge = totalmem > 1024L;
            // An empty id string skips this ad type entirely, including the extra units added for
            // larger devices.
            if(!rIds.isEmpty()){
                SoulRewardedAd rewardedAd = new SoulRewardedAd();
                rewardedAd.initAd(rIds, Cocos2dxHelper.getActivity());
                rewardedAdMap.put(rIds, rewardedAd);

                if(isLarge) {
                    rewardedAd = new SoulRewardedAd();
                    rewardedAd.initAd("YOUR_MAX_REWARDED_UNIT_ID_1", Cocos2dxHelper.getActivity());
                    rewardedAdMap.put("YOUR_MAX_REWARDED_UNIT_ID_1", rewardedAd);

                    rewardedAd = new SoulRewardedAd();
                    rewardedAd.initAd("YOUR_MAX_REWARDED_UNIT_ID_2", Cocos2dxHelper.getActivity());
                    rewardedAdMap.put("YOUR_MAX_REWARDED_UNIT_ID_2", rewardedAd);
                }
            }

            if(!iIds.isEmpty()){
                SoulInterstitialAd interstitialAd = new SoulInterstitialAd();
                interstitialAd.init(iIds, Cocos2dxHelper.getActivity());
                interstitialAdMap.put(iIds, interstitialAd);

                if(isLarge) {
                    interstitialAd = new SoulInterstitialAd();
                    interstitialAd.init("YOUR_MAX_INTERSTITIAL_UNIT_ID_1", Cocos2dxHelper.getActivity());
                    interstitialAdMap.put("YOUR_MAX_INTERSTITIAL_UNIT_ID_1", interstitialAd);

                    interstitialAd = new SoulInterstitialAd();
                    interstitialAd.init("YOUR_MAX_INTERSTITIAL_UNIT_ID_2", Cocos2dxHelper.getActivity());
                    interstitialAdMap.put("YOUR_MAX_INTERSTITIAL_UNIT_ID_2", interstitialAd);
                }
            }

            // mBanner is created in init(), so init() has to run before initAds.
            if(!banner.isEmpty()){
                mBanner.initAd(banner, Cocos2dxHelper.getActivity());
            }
        });
    }

    public void initAds(String rIds, String iIds, String banner){
        // initialize runs on the UI thread, and mActivity must already be set by init().
        mActivity.runOnUiThread(()-> initialize(rIds, iIds, banner));
    }

    public SoulInterstitialAd getMaxInterAd() {
        SoulInterstitialAd result = null;
        double revenue = -1;

        for (Map.Entry<String, SoulInterstitialAd> entry : interstitialAdMap.entrySet()) {
            // This uses the same highest-revenue selection as getMaxRevenueAd, but readiness comes
            // from isReady; it returns null when no interstitial is ready.
            if (entry.getValue().isReady() && entry.getValue().revenue > revenue) {
                result = entry.getValue();
                revenue = entry.getValue().revenue;
            }
        }
        return result;
    }

    public void loadInters(String adUnitId){
        interstitialAdMap.get(adUnitId).loadAd();
    }

    public int isCanInters(){
        for (Map.Entry<String, SoulInterstitialAd> entry : interstitialAdMap.entrySet()) {
            if (entry.getValue().isReady()){
                return 1;
            }
        }
        return  0;
    }

    public void showInterstitial(String adUnitId) {
        // Unlike playReward, this runs on the calling thread rather than being posted to the UI
        // thread.
        SoulInterstitialAd ad = getMaxInterAd();
        if (ad != null) {
            ad.showAd(adUnitId);
        }
    }

    public void init() {
        // init() must be called before initAds and the banner methods, which all use mActivity or
        // mBanner.
        mActivity = Cocos2dxHelper.getActivity();
        mBanner = new SoulBanner();
    }

    public void showBanner(){
        // Both banner calls delegate to the single SoulBanner that init() creates.
        mBanner.showAd();
    }

    public void hideBanner(){
        mBanner.hideAd();
    }
}
