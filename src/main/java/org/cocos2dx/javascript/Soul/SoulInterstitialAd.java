/*
 * Wraps one AppLovin MAX interstitial ad unit. init creates the ad, registers this object for
 * load, display and revenue callbacks, and starts the first load. showAd logs a click event and
 * shows the ad only if one is loaded, recording the placement in _adPos. The display and hide
 * callbacks then report placement, network and revenue data through SDKWrapper events, SoulEvnt
 * Firebase events and EventReporter, so they carry the _adPos set by the last shown ad.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import i0.EventReporter;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SoulInterstitialAd implements MaxAdListener, MaxAdRevenueListener {

    private MaxInterstitialAd interstitialAd;
    /**
     * Counts load failures since the last successful load; onAdLoaded resets it to zero.
     */
    int retryAttempt;

    private String adId = "";
    /**
     * Placement from the last showAd call that actually showed an ad; it stays empty until then.
     */
    private String  _adPos = "";

    public SoulInterstitialAd() {

    }

    public void init(String adId, Activity activity) {
        Log.d("Interstitial ",  adId);
        this.adId = adId;
        interstitialAd = new MaxInterstitialAd( adId, activity );
        interstitialAd.setListener( this );
        interstitialAd.setRevenueListener( this );

        if("YOUR_INTERSTITIAL_AD_UNIT_ID_1".equals(adId) || "YOUR_INTERSTITIAL_AD_UNIT_ID_2".equals(adId) ){
            interstitialAd.setExtraParameter( "auto-retry", "true" );
        }

        // An ad is requested as soon as the unit is set up.
        loadAd();
    }
    public boolean isReady(){
       // init must run first, since interstitialAd is null until then.
       return interstitialAd.isReady();
    }
    public void loadAd(){
        Log.d("Interstitial ",  " 初始化广告");
        // Cleared at the start of each load and set again in onAdLoaded, so it holds the loaded
        // ad's revenue, or 0.0 while a load is pending.
        revenue = 0.0;
        new Thread(){
            @Override
            public void run() {
                // The load request is issued on a new background thread, not on the caller's
                // thread.
                interstitialAd.loadAd();
            }
        }.start();

    }

    public Double revenue = 0.0;
    public void onAdLoaded(MaxAd ad)
    {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
        // Reset retry attempt
        retryAttempt = 0;
        revenue = ad.getRevenue();

        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_LOAD_SUC",adId);
        Log.d("Interstitial ",  " 加载广告成功");
    }

    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // Interstitial ad failed to load
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_LOAD_FAIL",adId);
        Log.e("Interstitial ",  " 广告加载失败 "+error.getMessage() );
        retryAttempt++;
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A display failure reports the same event name as a load failure.
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_LOAD_FAIL",adId);
        Log.e("Interstitial ", "广告播放失败 " +  error.getMessage());
        // Interstitial ad failed to display.
    }

    public void onAdDisplayed(MaxAd ad) {
        Map<String, Object> paramsMapValue = new HashMap<>();
        paramsMapValue.put("ad_id", _adPos);
        paramsMapValue.put("ad_type", "reward_insert");
        paramsMapValue.put("ad_network", ad.getNetworkName());
        EventReporter.logEvent("ad_show", paramsMapValue);
    }
    public void onAdClicked(MaxAd ad) { }

    public void onAdHidden(MaxAd ad)
    {
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_CLOSE",adId);
        Log.d("Interstitial ",  " 广告关闭");
        // Interstitial ad is hidden.
        Bundle params = new Bundle();
        // The same bundle is sent under three Firebase event names below.
        params.putString("ad_pos", _adPos);
        params.putString("currency", "USD");
        params.putString("ad_platform", "appLovin");
        params.putDouble("value", ad.getRevenue());
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putString("ad_format", ad.getFormat().getLabel());
        SoulEvnt.event_firebase_map("custom_ad_impression",params);

        SoulEvnt.event_firebase_map("Ad_Impression_Revenue",params);
        SoulEvnt.event_firebase_map("ad_impression",params);

        Map<String, Object> paramsMapValueend = new HashMap<>();
        paramsMapValueend.put("ad_id", _adPos);
        paramsMapValueend.put("ad_type", "reward_insert");
        paramsMapValueend.put("ad_network", ad.getNetworkName());
        paramsMapValueend.put("ad_revenue", ad.getRevenue());
        paramsMapValueend.put("ad_revenue_currency", "USD");
        EventReporter.logEvent("ad_end", paramsMapValueend);

        // Example: unit "abc", network "\"Net\"" and revenue 0.01 give "abc#Net#0.01". Quotes are
        // removed from the network name before it is joined with '#'.
        String paidEventValue  = String.format("%s#%s#%s", ad.getAdUnitId(), ad.getNetworkName().replaceAll("\"",""), ad.getRevenue());
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_PAID", paidEventValue);
        Bundle iapParams = new Bundle();
        iapParams.putDouble("value", ad.getRevenue());
        SoulEvnt.event_firebase_map("iap_ad",iapParams);
    }

    public void onAdRevenuePaid(final MaxAd ad) {

    }

    public void showAd(String pos)
    {
        Map<String, Object> paramsMapValue = new HashMap<>();
        paramsMapValue.put("ad_id", pos);
        paramsMapValue.put("ad_type", "reward_insert");
        // ad_click is logged on every call, even when no ad is ready and nothing is shown.
        EventReporter.logEvent("ad_click", paramsMapValue);

        // When no ad is ready, nothing is shown and _adPos keeps its previous value.
        if(interstitialAd.isReady())
        {
            _adPos = pos;
            interstitialAd.showAd(  Cocos2dxHelper.getActivity());
        }
        Log.d("Interstitial ", " 显示广告");
    }
}
