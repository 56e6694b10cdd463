/* Stand-in for AppLovin MAX's revenue listener (can't run here). */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
