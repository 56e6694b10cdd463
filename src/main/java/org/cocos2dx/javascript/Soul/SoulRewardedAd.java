/*
 * Wraps one AppLovin MAX rewarded ad unit. initAd creates and loads it, and playAd shows it when
 * ready or starts a new load otherwise. The listener callbacks forward load, show, click, reward
 * and close events to the game through SDKWrapper. When an ad is hidden, its revenue goes to
 * Adjust and to several Firebase events tagged with the position given to playAd. Failed loads
 * retry with exponential backoff.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulRewardedAd implements MaxRewardedAdListener {
    MaxRewardedAd rewardedAd;
    String adId;
    double revenue = 0;
    public void initAd(String id,Activity activity){
        rewardedAd = MaxRewardedAd.getInstance(id,activity);
        rewardedAd.setListener(this);
        adId = id;
        // Only these two unit ids get the auto-retry extra parameter.
        if("YOUR_AD_UNIT_ID_1".equals(adId)||"YOUR_AD_UNIT_ID_2".equals(adId)){
            rewardedAd.setExtraParameter("auto-retry","true");
        }
        this.loadAd();
        Log.d("RewardedAd "," 初始化广告:"+ adId);
    }
    public boolean isShow(){
        return rewardedAd.isReady();
    }
    public void loadAd(){
        revenue =0;
        // The load request runs on a new thread; results come back through the listener callbacks.
        Thread thread=new Thread(){
            public void run() {
                if(rewardedAd!=null)
                    rewardedAd.loadAd();
            }
        };
        thread.start();
    }
    /**
     * Count of consecutive load failures, reset by a successful load and used to compute the retry
     * delay.
     */
    int  retryAttempt;
    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("RewardedAd"," onAdLoaded:"+adId);
        retryAttempt = 0;
        revenue = ad.getRevenue();
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_LOAD_SUC",adId);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("RewardedAd "," onAdDisplayed");
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_SHOW",adId);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("RewardedAd "," onAdHidden");
        revenue =0;
        SoulEvnt.event_firebase_map("RewardVideoFinish",new Bundle());
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adjustAdRevenue);

        Bundle bundle = new Bundle();
        // Position passed to the latest playAd call; it is null if playAd has not shown an ad yet.
        bundle.putString("ad_pos", adpos);
        bundle.putString("currency", "USD");
        bundle.putString("ad_platform", "appLovin");
        bundle.putDouble("value", ad.getRevenue());
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        SoulEvnt.event_firebase_map("custom_ad_impression",bundle);
        SoulEvnt.event_firebase_map("Ad_Impression_Revenue",bundle);
        SoulEvnt.event_firebase_map("ad_impression",bundle);



        Bundle iapBundle = new Bundle();
        iapBundle.putDouble("value",  ad.getRevenue());
        SoulEvnt.event_firebase_map("iap_ad",iapBundle);

        // Builds "unitId#network#revenue" with quotes stripped from the network name, for example
        // "u1#Net#0.01".
        String retAdInfo = String.format("%s#%s#%s",ad.getAdUnitId(),ad.getNetworkName().replaceAll("\"",""),ad.getRevenue());
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_PAID",retAdInfo);
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_CLOSE",adId);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("RewardedAd "," onAdClicked");
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_CLICK",adId);
        SoulEvnt.event_firebase_map("RewardVideoClick",new Bundle());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("RewardedAd "," onAdLoadFailed");
        revenue =0;
        retryAttempt++;
        // The delay is 2^min(6, n) seconds: 2 s after the first failure, 4 s after the second, and
        // 64 s from the sixth onward.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        // Handler() with no argument uses the looper of the thread that delivers this callback.
        new Handler().postDelayed( new Runnable(){
            @Override
            public void run(){
                if(rewardedAd!=null)
                    rewardedAd.loadAd();
            }
        }, delayMillis );
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_LOAD_FAIL",adId);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("RewardedAd "," onAdDisplayFailed");
        // A display failure sends the same close event as a normal hide.
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_CLOSE",adId);
    }

    public void onRewardedVideoStarted(MaxAd ad) {
        Log.d("RewardedAd "," onRewardedVideoStarted");
    }

    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.d("RewardedAd "," onRewardedVideoCompleted");
    }
    String adpos ;
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.d("RewardedAd "," onUserRewarded");

        String retAdInfo = String.format("%s#%s#%s",ad.getAdUnitId(),ad.getNetworkName().replaceAll("\"",""),ad.getRevenue());
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_EARNED",retAdInfo);
    }

    /**
     * When no ad is ready, it only starts a load, and the game receives no close event for this
     * call.
     */
    public void playAd(String pos){
        if(rewardedAd.isReady()){
            this.adpos = pos;
            rewardedAd.showAd();
            Log.d("RewardedAd "," 播放广告:"+ adId);

        }else{
            this.loadAd();
            Log.d("RewardedAd "," 上一次看的广告的毁掉没有去 现在这次直接重新请求");
        }

    }
}
