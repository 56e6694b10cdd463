package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulBanner implements MaxAdViewAdListener {
    private MaxAdView adView;

    private int retryAttempt = 0;
    /**
     * The wanted visibility is recorded even while adView is null, so that onAdLoaded can apply it
     * once a load succeeds. It starts as false, so a banner stays hidden until showAd is called.
     */
    private boolean mVisble = false;
    private Activity mActivity = null;

    /**
     * The visibility check runs on the calling thread, and the change itself is posted to the UI
     * thread of the stored activity.
     */
    public void hideAd() {
        Log.d("BannerAd", "hideAd");
        mVisble = false;
        if (adView != null && adView.getVisibility() != View.INVISIBLE) {
            mActivity.runOnUiThread(()->{
                adView.setVisibility(View.INVISIBLE);
            });
        }
    }


    public void initAd(String adid, Activity activity) {
        adView = new MaxAdView(adid, activity);
        adView.setListener(this);

        // Stretch to the width of the screen
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The adaptive banner height comes in dp and is converted to pixels for the layout params.
        // The width fills the parent.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx, Gravity.BOTTOM));
        adView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(adView);

        adView.startAutoRefresh();
        adView.loadAd();

        // mActivity is assigned only after the view is attached and loading has started. showAd and
        // hideAd depend on it being set.
        mActivity = activity;

        Log.d("BannerAd", "initAd");
    }

    public void showAd() {

        Log.d("BannerAd", "showAd");
        mVisble = true;
        if (adView != null && adView.getVisibility() != View.VISIBLE) {
            mActivity.runOnUiThread(()->{
                adView.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        // A successful load resets the retry counter, so the next failure starts again from a
        // 2-second delay.
        retryAttempt = 0;
        if (mVisble) {
            showAd();
        } else {
            hideAd();
        }

        Log.e("BannerAd", "onAdLoaded");
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {

        double value = ad.getRevenue();

        // Produces "unitId#network#revenue" with double quotes removed from the network name, for
        // example "abc#NetX#0.002".
        String params = String.format("%s#%s#%s", ad.getAdUnitId(), ad.getNetworkName().replaceAll("\"", ""), value);
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_PAID", params);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd maxAd) {

    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        Log.d("BannerAd ", " onAdLoadFailed");
        // The counter is increased before the delay is computed. Attempt 1 waits 2000 ms, attempt
        // 3 waits 8000 ms, and attempt 7 or later stays at 2^6 = 64000 ms.
        retryAttempt++;

        // Exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {

    }

    @Override
    public void onAdExpanded(@NonNull MaxAd maxAd) {

    }

    @Override
    public void onAdCollapsed(@NonNull MaxAd ad) {

    }


}
