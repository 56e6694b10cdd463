/* Stand-in for AppLovin MAX's rewarded-ad listener (can't run here). */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
